package com.melnolix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolix.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Full-screen image viewer: swipe between the images, tap one to close.
 */
public class ZoomImgDialog {
    private ViewPager mVpImages;
    private TextView mTvText;

    private Context mContext;
    private Dialog mDialog;

    /**
     * Each call to setZoomImageRes replaces this list and the adapter.
     */
    private List<String> mUrls = new ArrayList<String>();

    public ZoomImgDialog(Context context, int themeResId) {
        mDialog = new Dialog(context, themeResId);
        mContext = context;

        initView();
        setDialogParams();
    }

    private void initView() {
        View contentView = View.inflate(mContext, R.layout.dialog_zoom_img, null);
        mVpImages = (ViewPager) contentView.findViewById(R.id.vp_zoom_img);
        mTvText = (TextView) contentView.findViewById(R.id.tv_zoom_img_text);
        mDialog.setContentView(contentView);
    }

    /**
     * Shows allUrls starting at tappedUrl (the first image if it is not in the list). A null list
     * shows tappedUrl alone. text is shown at the bottom unless it is empty.
     */
    public void setZoomImageRes(String tappedUrl, List<String> allUrls, String text) {
        // A copy, so later changes to the caller's list cannot desync the pager.
        mUrls = new ArrayList<String>(allUrls != null ? allUrls : Collections.singletonList(tappedUrl));
        // A new adapter each call, so the pager rebuilds its pages instead of keeping the old
        // count.
        mVpImages.setAdapter(new ZoomImgAdapter());
        // indexOf gives -1 for a missing URL, which becomes page 0. A duplicated URL opens at its
        // first occurrence. With false, the pager jumps without a scroll animation.
        mVpImages.setCurrentItem(Math.max(0, mUrls.indexOf(tappedUrl)), false);

        mTvText.setText(text);
        // Both null and "" hide the text line.
        mTvText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

        mDialog.show();
    }

    private void setDialogParams() {
        final Window window = mDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Full screen in both directions.
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
    }

    private class ZoomImgAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's ImageView is also its key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView ivImage = new ImageView(mContext);
            // Matches centerInside below, so the whole image stays visible.
            ivImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // fit() decodes at the view's size, so large photos do not load at full resolution.
            Picasso.with(mContext).load(mUrls.get(position)).fit().centerInside().into(ivImage);
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any page closes the whole viewer.
                    mDialog.dismiss();
                }
            });
            container.addView(ivImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return ivImage;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem added.
            container.removeView((View) object);
        }
    }
}
