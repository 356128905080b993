/*
 * Shows a rating of zero to five stars on five icons by animating each icon's color filter with
 * ArgbEvaluator. A call to animateToLevel runs two phases. In the first, every icon fades to black
 * at once. When the first icon's fade ends, the first targetLevel icons fade up to the app color.
 * The tint helpers are the update callbacks that write each animated color into its icon.
 */
package angry.developer.kino.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import kinogo.by.app.R;

public class StarTintAnimator {
    /**
     * Set to the requested value at the very start of animateToLevel, before any animation runs;
     * it is not clamped to zero through five.
     */
    public int level = 0;
    Context context;
    ImageView firstIcon;
    ImageView secondIcon;
    ImageView thirdIcon;
    ImageView fourthIcon;
    ImageView fifthIcon;

    public StarTintAnimator(Context context, ImageView firstIcon, ImageView secondIcon, ImageView thirdIcon, ImageView fourthIcon, ImageView fifthIcon) {
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.thirdIcon = thirdIcon;
        this.fourthIcon = fourthIcon;
        this.fifthIcon = fifthIcon;
        this.context = context;
    }

    /**
     * Each tint helper applies the animator's current ARGB int as an SRC_IN filter, so the icon
     * keeps its shape and alpha but takes that single color.
     */
    private void tintFirstIcon(ValueAnimator valueAnimator) {
        firstIcon.setColorFilter((int) valueAnimator.getAnimatedValue(), PorterDuff.Mode.SRC_IN);
    }

    private void tintSecondIcon(ValueAnimator valueAnimator) {
        secondIcon.setColorFilter((int) valueAnimator.getAnimatedValue(), PorterDuff.Mode.SRC_IN);
    }

    private void tintThirdIcon(ValueAnimator valueAnimator) {
        thirdIcon.setColorFilter((int) valueAnimator.getAnimatedValue(), PorterDuff.Mode.SRC_IN);
    }

    private void tintFourthIcon(ValueAnimator valueAnimator) {
        fourthIcon.setColorFilter((int) valueAnimator.getAnimatedValue(), PorterDuff.Mode.SRC_IN);
    }

    private void tintFifthIcon(ValueAnimator valueAnimator) {
        fifthIcon.setColorFilter((int) valueAnimator.getAnimatedValue(), PorterDuff.Mode.SRC_IN);
    }

    // Fades all icons to black, then tints the first targetLevel icons with the app color.
    public void animateToLevel(int targetLevel) {
        level = targetLevel;
        ValueAnimator animator = new ValueAnimator();
        // The first icon starts from the default color of its image tint list, so that icon must
        // have a tint list set; the other four start from appColor4.
        animator.setIntValues(ImageViewCompat.getImageTintList(firstIcon).getDefaultColor(), context.getResources().getColor(R.color.colorBlack));
        animator.setEvaluator(new ArgbEvaluator());
        // Only this animator has an end listener, so its 500 ms length, the longest of the five,
        // sets when the second phase begins.
        animator.addUpdateListener(valueAnimator -> tintFirstIcon(valueAnimator));
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // By now the other fades, each 400 ms or less, have finished; forcing all five to
                // black gives the second phase a uniform starting color.
                fifthIcon.setColorFilter(context.getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_IN);
                fourthIcon.setColorFilter(context.getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_IN);
                thirdIcon.setColorFilter(context.getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_IN);
                secondIcon.setColorFilter(context.getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_IN);
                firstIcon.setColorFilter(context.getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_IN);
                // Each check lights one more icon, with durations growing by 100 ms per icon, so
                // the stars fill in a sweep. For targetLevel 3, icons one to three fade over 100,
                // 200 and 300 ms and icons four and five stay black. Zero or below leaves all five
                // black; above five acts as five.
                if (targetLevel > 0) {
                    ValueAnimator subAnimator = new ValueAnimator();
                    subAnimator.setIntValues(context.getResources().getColor(R.color.colorBlack), context.getResources().getColor(R.color.appColor));
                    subAnimator.setEvaluator(new ArgbEvaluator());
                    subAnimator.addUpdateListener(valueAnimator -> tintFirstIcon(valueAnimator));
                    subAnimator.setDuration(100);
                    subAnimator.start();
                }
                if (targetLevel > 1) {
                    ValueAnimator subAnimator = new ValueAnimator();
                    subAnimator.setIntValues(context.getResources().getColor(R.color.colorBlack), context.getResources().getColor(R.color.appColor));
                    subAnimator.setEvaluator(new ArgbEvaluator());
                    subAnimator.addUpdateListener(valueAnimator -> tintSecondIcon(valueAnimator));
                    subAnimator.setDuration(200);
                    subAnimator.start();
                }
                if (targetLevel > 2) {
                    ValueAnimator subAnimator = new ValueAnimator();
                    subAnimator.setIntValues(context.getResources().getColor(R.color.colorBlack), context.getResources().getColor(R.color.appColor));
                    subAnimator.setEvaluator(new ArgbEvaluator());
                    subAnimator.addUpdateListener(valueAnimator -> tintThirdIcon(valueAnimator));
                    subAnimator.setDuration(300);
                    subAnimator.start();
                }
                if (targetLevel > 3) {
                    ValueAnimator subAnimator = new ValueAnimator();
                    subAnimator.setIntValues(context.getResources().getColor(R.color.colorBlack), context.getResources().getColor(R.color.appColor));
                    subAnimator.setEvaluator(new ArgbEvaluator());
                    subAnimator.addUpdateListener(valueAnimator -> tintFourthIcon(valueAnimator));
                    subAnimator.setDuration(400);
                    subAnimator.start();
                }
                if (targetLevel > 4) {
                    ValueAnimator subAnimator = new ValueAnimator();
                    subAnimator.setIntValues(context.getResources().getColor(R.color.colorBlack), context.getResources().getColor(R.color.appColor));
                    subAnimator.setEvaluator(new ArgbEvaluator());
                    subAnimator.addUpdateListener(valueAnimator -> tintFifthIcon(valueAnimator));
                    subAnimator.setDuration(500);
                    subAnimator.start();
                }
            }
        });
        animator.setDuration(500);
        animator.start();

        // These run alongside the first icon's fade, fading icons two to five from appColor4 to
        // black over 400, 300, 200 and 100 ms, so the fade sweeps in from the fifth icon.
        ValueAnimator animator2 = new ValueAnimator();
        animator2.setIntValues(context.getResources().getColor(R.color.appColor4), context.getResources().getColor(R.color.colorBlack));
        animator2.setEvaluator(new ArgbEvaluator());
        animator2.addUpdateListener(valueAnimator -> tintSecondIcon(valueAnimator));
        animator2.setDuration(400);
        animator2.start();

        ValueAnimator animator3 = new ValueAnimator();
        animator3.setIntValues(context.getResources().getColor(R.color.appColor4), context.getResources().getColor(R.color.colorBlack));
        animator3.setEvaluator(new ArgbEvaluator());
        animator3.addUpdateListener(valueAnimator -> tintThirdIcon(valueAnimator));
        animator3.setDuration(300);
        animator3.start();

        ValueAnimator animator4 = new ValueAnimator();
        animator4.setIntValues(context.getResources().getColor(R.color.appColor4), context.getResources().getColor(R.color.colorBlack));
        animator4.setEvaluator(new ArgbEvaluator());
        animator4.addUpdateListener(valueAnimator -> tintFourthIcon(valueAnimator));
        animator4.setDuration(200);
        animator4.start();

        ValueAnimator animator5 = new ValueAnimator();
        animator5.setIntValues(context.getResources().getColor(R.color.appColor4), context.getResources().getColor(R.color.colorBlack));
        animator5.setEvaluator(new ArgbEvaluator());
        animator5.addUpdateListener(valueAnimator -> tintFifthIcon(valueAnimator));
        animator5.setDuration(100);
        animator5.start();
    }
}
