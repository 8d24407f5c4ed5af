// Stand-in for the native video engine's play mode (hl.productor, not served): preview, or output while the player exports.
package hl.productor.fxlib;

public enum FxPlayMode {
    Preview,
    Output
}
