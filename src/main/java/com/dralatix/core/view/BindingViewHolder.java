package com.dralatix.core.view;

import android.databinding.BaseObservable;

/**
 * A ViewHolder that also keeps the binding that inflated the views.
 */
public class BindingViewHolder<T extends BaseObservable> extends ViewHolder {

    private final T mBinding;

    public BindingViewHolder(T binding) {
        mBinding = binding;
    }

    public T getBinding() {
        return mBinding;
    }
}
