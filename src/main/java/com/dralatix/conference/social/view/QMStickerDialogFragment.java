/*
 * Shows a two-column grid of sticker images and reports the tapped sticker to the target fragment.
 * newInstance stores the sticker list, a selected index of -1 and the style sheet's header bar
 * color in the argument bundle. setSelectedIndex overwrites that index, and onCreateView reads all
 * three values back, so a change shows on the next view creation. A tap hands the sticker to the
 * target fragment only when it implements QMStickerSelectionListener, and the dialog is dismissed
 * either way.
 */
package com.dralatix.conference.social.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dralatix.conference.social.model.QMEmojiSticker;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;

/**
 * The stickers in a grid, the previously chosen one highlighted. Tapping a sticker hands it to
 * the target fragment's {@link QMStickerSelectionListener} and closes the dialog.
 */
public class QMStickerDialogFragment extends DialogFragment {

    public static final String TAG = "QMStickerDialogFragment";

    /**
     * Argument keys, so the list, index and color stay in the fragment's argument bundle and are
     * available again whenever onCreateView runs.
     */
    private static final String STICKERS = "stickers";
    private static final String SELECTED_INDEX = "selectedIndex";
    private static final String HIGHLIGHT_COLOR = "highlightColor";

    public interface QMStickerSelectionListener {
        void onStickerSelected(QMEmojiSticker sticker);
    }

    public static QMStickerDialogFragment newInstance(QMQuickEvent quickEvent,
                                                      ArrayList<QMEmojiSticker> stickers) {
        QMStickerDialogFragment fragment = new QMStickerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(STICKERS, stickers);
        // -1 matches no grid position, so no cell is highlighted until setSelectedIndex gives a
        // real position.
        args.putInt(SELECTED_INDEX, -1);
        args.putInt(HIGHLIGHT_COLOR, quickEvent.getStyleSheet().getHeaderBarColor());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The position of the sticker to highlight; -1 highlights none.
     */
    public void setSelectedIndex(int index) {
        // Relies on the bundle set by newInstance; the new index is only read in the next
        // onCreateView.
        getArguments().putInt(SELECTED_INDEX, index);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ArrayList<QMEmojiSticker> stickers = (ArrayList<QMEmojiSticker>) getArguments().getSerializable(STICKERS);
        final int selectedIndex = getArguments().getInt(SELECTED_INDEX);
        final int highlightColor = getArguments().getInt(HIGHLIGHT_COLOR);
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(2);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return stickers.size();
            }

            @Override
            public Object getItem(int position) {
                return stickers.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast on a recycled view holds because getView only ever returns ImageViews.
                ImageView image = convertView == null ? new ImageView(parent.getContext()) : (ImageView) convertView;
                QMEmojiSticker sticker = stickers.get(position);
                image.setImageResource(sticker.getImageDrawable());
                image.setContentDescription(sticker.getText());
                // 0 is a fully transparent color, so a recycled cell loses a highlight it carried
                // from the selected position.
                image.setBackgroundColor(position == selectedIndex ? highlightColor : 0);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Fragment target = getTargetFragment();
                // A target that is missing or not a listener receives nothing, but the dialog
                // still closes below.
                if (target instanceof QMStickerSelectionListener) {
                    ((QMStickerSelectionListener) target).onStickerSelected(stickers.get(position));
                }
                dismiss();
            }
        });
        return grid;
    }
}
