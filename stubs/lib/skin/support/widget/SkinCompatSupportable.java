package skin.support.widget;

/**
 * Stand-in for skin-support's SkinCompatSupportable (skin-support, not served): a view that
 * re-reads its skinnable attributes when the skin changes.
 */
public interface SkinCompatSupportable {
    void applySkin();
}
