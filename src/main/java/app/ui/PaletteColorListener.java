/*
 * Sets the image view's background by blending the palette's dark muted and light vibrant colors.
 * The blend weight comes from how many pixels each swatch covers.
 */
package app.ui;

import androidx.palette.graphics.Palette;

public final class PaletteColorListener implements Palette.PaletteAsyncListener
{
    public final PaletteBitmapTarget target;
    
    public PaletteColorListener(PaletteBitmapTarget target) {
        this.target = target;
    }
    
    @Override
    public final void onGenerated(Palette palette) {
        // -1 is the fallback when the palette has no such swatch.
        int darkMutedColor = palette.getDarkMutedColor(-1);
        Palette.Swatch darkMutedSwatch = palette.getDarkMutedSwatch();
        int darkPopulation;

        if (darkMutedSwatch != null) {
            darkPopulation = darkMutedSwatch.getPopulation();
        } else {
            // A missing swatch counts as population 1, the same as a one-pixel swatch. Either case
            // leads to the even 0.5 blend below.
            darkPopulation = 1;
        }

        int lightVibrantColor = palette.getLightVibrantColor(-1);
        Palette.Swatch lightVibrantSwatch = palette.getLightVibrantSwatch();
        int lightPopulation;

        if (lightVibrantSwatch != null) {
            lightPopulation = lightVibrantSwatch.getPopulation();
        } else {
            lightPopulation = 1;
        }

        PaletteBitmapTarget owner = this.target;

        if (darkPopulation != 1 && lightPopulation != 1) {
            float full;

            // Weight the blend towards the color with the larger population.
            if (darkPopulation > lightPopulation) {
                full = 1.0F;
                // For example, populations of 300 dark and 100 light give 1 - 100/300 ≈ 0.667,
                // passed with the dark color first.
                owner.imageView.setBackgroundColor(ImageRecycler.blendColors(full - (float) ((double) lightPopulation * 1.0D / (double) darkPopulation), darkMutedColor, lightVibrantColor));
            } else {
                full = 1.0F;
                // Equal populations land here, giving 1 - 1 = 0 with the light color first.
                owner.imageView.setBackgroundColor(ImageRecycler.blendColors(full - (float) ((double) darkPopulation * 1.0D / (double) lightPopulation), lightVibrantColor, darkMutedColor));
            }
        } else {
            owner.imageView.setBackgroundColor(ImageRecycler.blendColors(0.5F, darkMutedColor, lightVibrantColor));
        }
    }
}
