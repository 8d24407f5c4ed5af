// Stand-in for the native video engine's shader loader (hl.productor, not served): makes a shader filter that keeps its raw resource id.
package hl.productor.fxlib;

import android.content.Context;

import hl.productor.fxlib.effects.RawShaderFilter;

public class FxLoader {

    public RawShaderFilter load(Context context, int rawId) {
        return new RawShaderFilter(rawId);
    }
}
