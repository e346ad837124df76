/*
 * A text view that paints its text with a linear gradient between the purple_bg and inside_bg
 * colours. It runs diagonally from the top-left corner to the bottom-right corner and mirrors
 * beyond them.
 */
package com.pridevio.worldone.MobileLogin;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.pridevio.worldone.R;

public class gradientTextView extends AppCompatTextView
{

    public gradientTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The shader is rebuilt only when the bounds change, so the gradient always spans the
        // current width and height.
        if(changed){
            Shader textShader=new LinearGradient(0, 0, getWidth(), getHeight(),
                    ContextCompat.getColor(getContext(), R.color.purple_bg),ContextCompat.getColor(getContext(), R.color.inside_bg),
                    Shader.TileMode.MIRROR);
            this.getPaint().setShader(textShader);
        }

    }
}
