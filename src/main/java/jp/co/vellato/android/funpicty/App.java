package jp.co.vellato.android.funpicty;

/**
 * The Funpicty app itself: it keeps FunpictyConfig's defaults.
 */
public class App extends FunpictyApp {
    @Override
    public void initializeFunpictyConfig() {
    }
}
