// Stand-in for the native video engine's shader filter (hl.productor, not served): an effect object loaded by FxLoader that keeps its raw resource id; nothing is drawn.
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;

public class RawShaderFilter extends FxEffect {

    private final int rawId;

    public RawShaderFilter(int rawId) {
        this.rawId = rawId;
    }
}
