// Stand-in for MaterialIntroView's Focus (not served): the focus size option, kept only so callers compile.
package co.mobiwise.materialintro.shape;

public enum Focus {
    MINIMUM
}
