/*
 * Holds a little-endian byte buffer sized for a width by height grid, along with drawing state
 * fields. The constructor sets the index and texture fields to -1 and the counters to zero, then
 * calls allocate.
 */
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class MeshBuffer {

    FloatBuffer floatBuffer;
    FloatBuffer normalBuffer;
    int width,height;
    int dirtyFlag;
    ByteBuffer buffer;
    int useFloats;
    float[] vertices = new float[18];
    float data[] = new float[12];
    int endIndex;
    int startIndex;
    int lastIndex;
    int textureId;
    int vertexCount;
    int drawMode;
    int stride;
    float[] offset = new float[3];
    boolean visible;
    ControlHelper owner = null;

    public MeshBuffer(ControlHelper owner,int floats,int width,int height) {
        this.owner = owner;
        floatBuffer = null;
        normalBuffer = null;
        startIndex = endIndex = -1;
        textureId = lastIndex = -1;
        stride = drawMode = vertexCount = 0;
        allocate(floats,width,height);
    }

    /**
     * An element takes 4 bytes when floats is nonzero and 1 byte otherwise; width 10, height 4 and
     * floats 1 give 160 bytes. Each call replaces the buffer, drops both float buffers and hides
     * the mesh.
     */
    void allocate(int floats,int width,int height) {
		visible = false;
        int elementSize = floats != 0 ? 4 : 1;
        buffer = ByteBuffer.allocate(width*(height*elementSize));
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.width  = width;
        this.height = height;
        useFloats = floats;
        normalBuffer = null;
        floatBuffer = null;
        dirtyFlag = 0;
    }

}
