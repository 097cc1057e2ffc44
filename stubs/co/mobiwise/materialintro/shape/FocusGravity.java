// Stand-in for MaterialIntroView's FocusGravity (not served): the focus position option, kept only so callers compile.
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    CENTER
}
