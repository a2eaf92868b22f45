/*
 * Draws a red dot of radius 15 px over the image, centred 30 px from the top and 30 px in from one
 * side, unless the dot is switched off. The side is picked by the two set methods and the on/off
 * state by setIsShowDot; each of the three calls invalidate so the change is redrawn.
 */
package com.dorvafen.mfsdk.view.floatbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class LogoImageView extends AppCompatImageView {

    private Paint paint = new Paint();

    /**
     * Hold the view size, read on each draw until the height is nonzero, then kept, so later size
     * changes keep the old width.
     */
    private int v_h = 0;
    private int v_w = 0;

    private boolean IS_LEFT = true;
    private boolean NeedShow =true;


    public LogoImageView(Context context) {
        super(context);
    }

    public LogoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!NeedShow)return;
        if(v_h == 0 ){
            v_w = this.getWidth();
            v_h = this.getHeight();
        }


        // When IS_LEFT is true the centre x is width minus 30, near the right edge; otherwise x is
        // 30.
        if(IS_LEFT ){
            paint.setColor(Color.RED);
            int radius =15;
            canvas.drawCircle(v_w -radius*2,radius*2,radius, paint);
        }else{
            paint.setColor(Color.RED);
            int radius =15;
            canvas.drawCircle(radius*2,radius*2,radius, paint);
        }

    }

    public void setLogoLeftDot(){
        IS_LEFT = true;
        invalidate();
    }
    public void setLogoRightDot(){
        IS_LEFT = false;
        invalidate();
    }


    public void setIsShowDot(boolean isShowDot){
        NeedShow =isShowDot;
        invalidate();
    }

}
