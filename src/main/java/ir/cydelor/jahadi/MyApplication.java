package ir.cydelor.jahadi;

import android.app.Application;
import android.graphics.Typeface;

/**
 * Loads the app's typefaces once from assets/fonts: the text faces (sans, bold, light) and the
 * icon faces (solid, regular, brand), which the custom views and Functions read.
 */
public class MyApplication extends Application {
    private Typeface sans, bold, light, regular, solid, brand;

    @Override
    public void onCreate() {
        super.onCreate();
        sans = Typeface.createFromAsset(getAssets(), "fonts/sans.ttf");
        bold = Typeface.createFromAsset(getAssets(), "fonts/bold.ttf");
        light = Typeface.createFromAsset(getAssets(), "fonts/light.ttf");
        // The icon font holds the solid, regular and brand glyphs in one file.
        solid = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
        regular = solid;
        brand = solid;
    }

    public Typeface getSans() {
        return sans;
    }

    public Typeface getBold() {
        return bold;
    }

    public Typeface getLight() {
        return light;
    }

    public Typeface getRegular() {
        return regular;
    }

    public Typeface getSolid() {
        return solid;
    }

    public Typeface getBrand() {
        return brand;
    }
}
