package app.menu;

/**
 * An object whose public methods ViewBinder binds to views by their @OnClick and @OnLongClick
 * annotations: a menu screen, a menu fragment or a panel of controls.
 */
public interface Controller {
}
