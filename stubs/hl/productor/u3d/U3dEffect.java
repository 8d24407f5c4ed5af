// Stand-in for the native video engine's 3D theme effect (hl.productor, not served): keeps the effect file, aspect and mode; nothing is drawn.
package hl.productor.u3d;

public class U3dEffect {

    private final String path;
    private final int mode;
    private float aspect;

    private U3dEffect(String path, float aspect, int mode) {
        this.path = path;
        this.aspect = aspect;
        this.mode = mode;
    }

    public static U3dEffect create(String path, float aspect, int mode) {
        return new U3dEffect(path, aspect, mode);
    }

    public static U3dEffect create(String path, int mode) {
        return new U3dEffect(path, 1.0f, mode);
    }

    public float getAspect() {
        return aspect;
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    public void release() {
    }
}
