/*
 * Centered dialog that shows a message, a six-column grid of ShareUser entries, a text input and
 * two buttons, inflated from dialog_share_send_title. The setters store the texts, the user list
 * and the listener in fields, and onCreateView reads them while building the views, so they must
 * be called before the view is created. setUiBeforShow then wires the buttons. Cancel dismisses
 * and reports leftClick, while confirm reports rightClick with the trimmed input and leaves the
 * dialog open for the caller to close.
 */
package com.zalmebex.ndrcsharebook.view.fldialog;

import android.content.Context;
import android.support.annotation.VisibleForTesting;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.flyco.dialog.utils.CornerUtils;
import com.zalmebex.ndrcsharebook.R;
import com.zalmebex.ndrcsharebook.app.BaseApplication;
import com.zalmebex.ndrcsharebook.binder.share.ShareDialogUserViewBinder;
import com.zalmebex.ndrcsharebook.model.share.ShareUser;
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class ShareSendDialog extends com.flyco.dialog.widget.base.BaseDialog<ShareSendDialog> {

    private LayoutAnimationController mLac;
    private TextView tv_dialog_confirm;
    private TextView tv_dialog_cancle;
    /**
     * Package-visible so tests can reach the adapter and the list it shows.
     */
    @VisibleForTesting
    MultiTypeAdapter adapter;
    @VisibleForTesting
    List<ShareUser> items;
    private RecyclerView recycler_view;
    private TextView tv_content;
    private String mContent;
    private String mLeft;
    private String mRight;
    private OnClickLis lis;
    private EditText ed_message;

    /**
     * Read only in onCreateView; the list is kept by reference, not copied.
     */
    public void setmItems(List<ShareUser> mItems) {
        this.items = mItems;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public void setmLeft(String mLeft) {
        this.mLeft = mLeft;
    }

    public void setmRight(String mRight) {
        this.mRight = mRight;
    }

    public void setLis(OnClickLis lis) {
        this.lis = lis;
    }

    public ShareSendDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);

        //自定义动画
        TranslateAnimation anim1 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 6f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        anim1.setInterpolator(new DecelerateInterpolator());
        anim1.setDuration(350);
        anim1.setStartOffset(150);

        mLac = new LayoutAnimationController(anim1, 0.12f);
        mLac.setInterpolator(new DecelerateInterpolator());
        View inflate = View.inflate(BaseApplication.Companion.getMContext(), R.layout.dialog_share_send_title, null);
        tv_dialog_confirm = (TextView) inflate.findViewById(R.id.tv_dialog_confirm);
        tv_dialog_cancle = (TextView) inflate.findViewById(R.id.tv_dialog_cancle);
        tv_content = (TextView) inflate.findViewById(R.id.tv_content);
        ed_message = (EditText) inflate.findViewById(R.id.ed_message);
        recycler_view = (RecyclerView) inflate.findViewById(R.id.recycler_view);
        adapter = new MultiTypeAdapter();
        ShareDialogUserViewBinder shareDialogUserViewBinder = new ShareDialogUserViewBinder();
        adapter.register(ShareUser.class, shareDialogUserViewBinder);
        // Six columns per row, so twelve users fill two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 6);
        recycler_view.setLayoutManager(gridLayoutManager);
        recycler_view.setAdapter(adapter);
        //内容
        if (mContent != null) {
            tv_content.setText(mContent);
        }
        if (mLeft != null) {
            tv_dialog_cancle.setText(mLeft);
        }
        if (mRight != null) {
            tv_dialog_confirm.setText(mRight);
        }
        // A null or empty list leaves the adapter without items, so the grid shows nothing.
        if (items != null) {
            if (items.size() > 0) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }


        // White background with corners rounded by 5 dp, drawn by CornerUtils.
        inflate.setBackgroundDrawable(
                CornerUtils.cornerDrawable(
                        BaseApplication.Companion.getMContext().getResources().getColor(R.color.white),
                        dp2px(5)));
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        tv_dialog_cancle.setOnClickListener(new OnClickFastListener() {
            @Override
            public void onFastClick(View view) {
                // Dismisses before the callback, so the listener runs with the dialog already
                // closing.
                dismiss();
                if (lis != null) {
                    lis.leftClick(view);
                }
            }
        });
        tv_dialog_confirm.setOnClickListener(new OnClickFastListener() {
            @Override
            public void onFastClick(View view) {
                // Nothing happens without a listener; the dialog stays open in every case, so
                // closing it is up to the listener.
                if (lis != null) {
                    if (ed_message != null) {
                        lis.rightClick(view, ed_message.getText().toString().trim());
                    }
                }
            }
        });
    }

    public interface OnClickLis {
        void leftClick(View view);

        void rightClick(View view, String content);
    }
}
