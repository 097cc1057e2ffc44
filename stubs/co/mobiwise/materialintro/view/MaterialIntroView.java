// Stand-in for the MaterialIntroView library (not served): a dark overlay with an info text, shown once per usage id.
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;

/**
 * Unlike MaterialIntroView, which draws a focus shape that highlights the target view, this stub
 * lays a plain dark layer over the whole window with the info text centred and nothing drawn
 * around the target.
 */
public class MaterialIntroView extends RelativeLayout {

    private static final String PREFS_NAME = "material_intro_preferences";

    private TextView txt_info;
    private View targetView;
    private boolean isPerformClick;
    private String usageId;
    private int delayMillis;

    public MaterialIntroView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(178, 0, 0, 0));
        txt_info = new TextView(context);
        txt_info.setTextColor(Color.WHITE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(txt_info, params);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void show(final Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences.getBoolean(usageId, false)) {
            return;
        }
        preferences.edit().putBoolean(usageId, true).commit();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup decor_view = (ViewGroup) activity.getWindow().getDecorView();
                decor_view.addView(MaterialIntroView.this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, delayMillis);
    }

    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        if (isPerformClick) {
            targetView.performClick();
        }
    }

    public static class Builder {

        private Activity activity;
        private MaterialIntroView materialIntroView;

        public Builder(Activity activity) {
            this.activity = activity;
            materialIntroView = new MaterialIntroView(activity);
        }

        // The dot, icon, fade, focus and padding options only shape the original's drawing; they are accepted and ignored.
        public Builder enableDotAnimation(boolean isDotAnimationEnabled) {
            return this;
        }

        public Builder enableIcon(boolean isIconEnabled) {
            return this;
        }

        public Builder setFocusGravity(FocusGravity focusGravity) {
            return this;
        }

        public Builder setFocusType(Focus focusType) {
            return this;
        }

        public Builder setTargetPadding(int padding) {
            return this;
        }

        public Builder enableFadeAnimation(boolean isFadeAnimationEnabled) {
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            materialIntroView.delayMillis = delayMillis;
            return this;
        }

        public Builder performClick(boolean isPerformClick) {
            materialIntroView.isPerformClick = isPerformClick;
            return this;
        }

        public Builder setInfoText(String infoText) {
            materialIntroView.txt_info.setText(infoText);
            return this;
        }

        public Builder setTarget(View view) {
            materialIntroView.targetView = view;
            return this;
        }

        public Builder setUsageId(String usageId) {
            materialIntroView.usageId = usageId;
            return this;
        }

        public MaterialIntroView show() {
            materialIntroView.show(activity);
            return materialIntroView;
        }
    }
}
