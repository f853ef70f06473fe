package com.dralatix.qmactivity.detailwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.social.adapter.SocialCommentsWidgetListAdapter;
import com.dralatix.conference.social.binding.QMGeneralSocialStatusBinding;
import com.dralatix.conference.social.model.QMSocialCommentObject;
import com.dralatix.conference.social.model.QMSocialStatusObject;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.parker17.R;
import com.dralatix.qmactivity.detailwidget.adapter.QMWidgetAdapter;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSection;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetFrameworkTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final QMQuickEvent mEvent = QMMultiEventManager.getInstance().getCurrentQuickEvent();
    private final List<String> mCalls = new ArrayList<>();

    private QMWidget recordingWidget(final String name) {
        return new QMWidget(null, mEvent.getQMContext(), mEvent.getStyleSheet(), name) {
            @Override
            protected int getLayout() {
                return R.layout.qm_attendee_row;
            }

            @Override
            public void setupView(View view) {
                super.setupView(view);
                mCalls.add(name + ".setup");
            }

            @Override
            public void styleView() {
                mCalls.add(name + ".style");
            }

            @Override
            public void bindView(View view) {
                mCalls.add(name + ".bind");
            }
        };
    }

    @Test
    public void sectionStacksItsWidgetsInOrderAndTheAdapterShowsEachSectionAsARow() {
        QMWidgetSection section = new QMWidgetSection(mContext);
        QMWidget first = recordingWidget("a");
        QMWidget second = recordingWidget("b");
        section.addWidget(first);
        section.addWidget(second);
        ArrayList<QMWidgetSectionInterface> sections = new ArrayList<>();
        sections.add(section);
        QMWidgetAdapter adapter = new QMWidgetAdapter(mContext, mEvent, sections);

        View row = adapter.getView(0, null, new ListView(mContext));

        LinearLayout layout = (LinearLayout) section.getView();
        assertSame(layout, row);
        assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
        assertEquals(2, layout.getChildCount());
        assertSame(first.getView(), layout.getChildAt(0));
        assertSame(second.getView(), layout.getChildAt(1));
        assertTrue(first.getView().getTag() instanceof ViewHolder);
        assertEquals("b", second.getView().getContentDescription());
        assertEquals(List.of("a.setup", "a.style", "b.setup", "b.style", "a.bind", "b.bind"), mCalls);
        // The row is built once; showing it again reuses the section's view.
        assertSame(row, adapter.getView(0, null, new ListView(mContext)));
        assertEquals(6, mCalls.size());
    }

    @Test
    public void generalBindingReappliesWhenTheStatusObjectChangesOnAnyThread() throws Exception {
        QMGeneralSocialStatusBinding binding = QMGeneralSocialStatusBinding.inflate(LayoutInflater.from(mContext), null, false);
        final QMSocialStatusObject status = new QMSocialStatusObject("p1");
        binding.setSocialStatus(status);
        binding.setIsLikesEnabled(false);
        binding.setIsCommentsEnabled(true);
        View root = binding.getRoot();
        TextView commentCount = (TextView) root.findViewById(R.id.commentCountLabel);

        assertEquals(View.GONE, root.findViewById(R.id.likesLayout).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.commentsLayout).getVisibility());
        status.setCommentCount(3);
        assertEquals("3 Comments", commentCount.getText().toString());
        status.setLikeStatus(true);
        assertTrue(root.findViewById(R.id.likeButton).isSelected());

        Thread background = new Thread(new Runnable() {
            @Override
            public void run() {
                status.setCommentCount(1);
            }
        });
        background.start();
        background.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 Comment", commentCount.getText().toString());
    }

    @Test
    public void commentRowsOfferEditAndDeleteOnOwnCommentsAndFlagOnOthers() {
        LinkedHashMap<String, QMSocialCommentObject> comments = new LinkedHashMap<>();
        comments.put("c1", comment("c1", mEvent.getQMUserManager().getUserAttendeeId(), "Mine"));
        comments.put("c2", comment("c2", "someone-else", "QM_WOW_0002"));
        SocialCommentsWidgetListAdapter adapter = new SocialCommentsWidgetListAdapter(mContext, comments, mEvent,
                mEvent.getStyleSheet(), null);
        ListView parent = new ListView(mContext);

        View own = adapter.getView(0, null, parent);
        assertEquals("Mine", ((TextView) own.findViewById(R.id.commentTextView)).getText().toString());
        assertEquals(View.VISIBLE, own.findViewById(R.id.commentEditButton).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.commentDeleteButton).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.commentFlagButton).getVisibility());

        // A recycled row is rebound for the other attendee's sticker comment.
        View other = adapter.getView(1, own, parent);
        assertEquals(View.GONE, other.findViewById(R.id.commentEditButton).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.commentDeleteButton).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.commentFlagButton).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.commentStickerImageView).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.commentTextView).getVisibility());
    }

    private static QMSocialCommentObject comment(String id, String attendeeId, String text) {
        QMSocialCommentObject comment = new QMSocialCommentObject();
        comment.setId(id);
        comment.setAttendeeId(attendeeId);
        comment.setComment(text);
        comment.setTargetComponent("Gallery");
        comment.setTargetId("photo-1");
        return comment;
    }
}
