package com.alravik.android.news.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alravik.android.news.R;

/**
 * I shouldn't need to write this class but using the default ImageView it has some issues resizing 
 * images that are larger than measuredWdith or measuredHeight. All you need to do is define the attrs
 * scaleType and ratio (width and height). scaleType tells the ImageView if it should scale to fit the
 * width or not. ratio is the aspect ratio of the scaled image; if either part is missing or 0 it
 * falls back to 1:1.
 */
public class BetterImageView extends ImageView {

    Drawable drawable;
    Context context;

    String scaleType;
    int ratioWidth, ratioHeight;

    public BetterImageView(Context context) {
        this(context, null, 0);
    }

    public BetterImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterImageView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BetterImageView);

        scaleType = a.getString(R.styleable.BetterImageView_betterImageViewScaleType);
        ratioWidth = a.getInt(R.styleable.BetterImageView_betterImageViewRatioWidth, 0);
        ratioHeight = a.getInt(R.styleable.BetterImageView_betterImageViewRatioHeight, 0);
        a.recycle();
        // A missing ratio part reads as 0. Forcing both parts to 1 gives a 1:1 ratio and keeps the
        // division in onMeasure from dividing by zero.
        if(ratioWidth == 0 || ratioHeight == 0){
            ratioHeight = ratioWidth = 1;
        }

        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(scaleType != null && scaleType.equals("fitWidth")){
            int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            // Integer math. With a width of 300 and a 16:9 ratio, 9 * 300 / 16 = 168, and then the
            // vertical padding is subtracted.
            int height = Math.round( ratioHeight * width / ratioWidth )  - getPaddingBottom() - getPaddingTop() ;
            setMeasuredDimension(width, height);
        }
        else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Selected thumbnails draw fully opaque (255 on the 0-255 scale). Unselected ones take their
     * alpha from the thumb_gallery_unselected_alpha resource.
     */
    public void setIsSelected(boolean isSelected){
        if(isSelected){
            setAlpha(255);
        }
        else{
            setAlpha(context.getResources().getInteger(R.integer.thumb_gallery_unselected_alpha));
        }
    }

}
