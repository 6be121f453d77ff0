/*
 * Stand-in for the youth banner 1.4 library (com.youth.banner), which no registry here serves:
 * the page animations a Banner can be given, as ViewPager.PageTransformer classes.
 */
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer {

    public static final Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;
    public static final Class<? extends ViewPager.PageTransformer> RotateUp = RotateUpTransformer.class;
    public static final Class<? extends ViewPager.PageTransformer> RotateDown = RotateDownTransformer.class;

    /** Degrees a page turns for each page width it is away from the centre. */
    private static final float ROTATION = 15f;

    /** Plain sliding pages. */
    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            page.setRotation(0f);
        }
    }

    /** Pages swing about their top edge's centre as they slide. */
    public static class RotateUpTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            page.setPivotX(page.getWidth() * 0.5f);
            page.setPivotY(0f);
            page.setRotation(-ROTATION * position);
        }
    }

    /** Pages swing about their bottom edge's centre as they slide. */
    public static class RotateDownTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            page.setPivotX(page.getWidth() * 0.5f);
            page.setPivotY(page.getHeight());
            page.setRotation(ROTATION * position);
        }
    }
}
