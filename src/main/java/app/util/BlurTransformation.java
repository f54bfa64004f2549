/*
 * Blurs each bitmap Picasso hands it with RenderScript's intrinsic blur into a new ARGB_8888
 * bitmap of the same size, then recycles the input and returns the new one. The context is held
 * weakly and the radius is fixed per instance.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;

public class BlurTransformation implements Transformation {
    private WeakReference<Context> contextRef;
    private float radius;

    public BlurTransformation(Context context, float radius) {
        this.contextRef = new WeakReference<Context>(context);
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap inputBitmap) {
        Bitmap bmp = Bitmap.createBitmap(
                inputBitmap.getWidth(), inputBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // A new RenderScript context is built for every bitmap and destroyed once the result has
        // been copied out.
        RenderScript rs = RenderScript.create(contextRef.get());
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(
                rs, Element.U8_4(rs));
        Allocation input = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation output = Allocation.createFromBitmap(rs, bmp);
        theIntrinsic.setInput(input);
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
        theIntrinsic.setRadius(radius);
        theIntrinsic.forEach(output);
        output.copyTo(bmp);
        rs.destroy();
        inputBitmap.recycle();
        return bmp;
    }

    @Override
    public String key() {
        // Putting the radius in the key lets Picasso cache blurs of different radii separately.
        return "blur(" + radius + ")";
    }

}
