package com.dralatix.core.view;

import android.databinding.BaseObservable;

/**
 * A ViewHolder that also keeps the binding that inflated its views.
 */
public class BindingViewHolder<T extends BaseObservable> extends ViewHolder {

    protected final T mBinding;

    public BindingViewHolder(T binding) {
        mBinding = binding;
    }
}
