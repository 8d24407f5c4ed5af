// Stand-in for the native video engine's RechoFilter filter (hl.productor, not served): an effect object the editor creates and keeps by id; nothing is drawn.
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;

public class RechoFilter extends FxEffect {
}
