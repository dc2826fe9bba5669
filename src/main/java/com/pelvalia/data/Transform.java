/*
 * Holds a 3D transform as a scale, a rotation axis and angle, a translation, and a 4x4 matrix in
 * android.opengl.Matrix column-major layout. fromJson reads the components, then either takes an
 * explicit 16-value matrix, transposed, or builds one from them. The Parcel constructor and
 * writeToParcel copy the fields in one shared order.
 */
package com.pelvalia.data;

import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalia.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a 3D transformation.
 *
 */
public class Transform implements Parcelable {
    public float scale = 1; 
    /**
     * The default rotation axis is z, used when the JSON gives no axis.
     */
    public float[] axis = new float[] { 0, 0, 1 };
    public float angle;
    public float[] translation = new float[] { 0, 0, 0 };
    /**
     * Read from the "rel" flag and carried through parcels, but fromJson does not apply it when
     * building the matrix.
     */
    public boolean relative;
    public float[] matrix;
    
    public Transform() {}
    
    public Transform(Parcel in) {
    	scale = in.readFloat();
    	relative = CommonUtils.readBoolean(in);
    	angle = in.readFloat();
    	
    	// The length written ahead of each array lets the array be sized before readFloatArray,
    	// which requires the destination length to match.
    	final int axisLength = in.readInt();
    	axis = new float[axisLength];
    	in.readFloatArray(axis);
    	
    	final int transLength = in.readInt();
    	translation = new float[transLength];
    	in.readFloatArray(translation);
    	
    	// A flag byte of 1 means a 16-value matrix follows; otherwise matrix stays null.
    	if (in.readByte() == 1) {
    		matrix = new float[16];
    		in.readFloatArray(matrix);
    	}
    }
    
    /**
     * Creates a 3D transformation object from JSON representation.
     */
    public static Transform fromJson(JSONObject jo) throws JSONException {
        final Transform t = new Transform();
        
        // Process uniform scale
        t.scale = (float)jo.optDouble("scale", 1);
        
        // Process rotation
        JSONObject rotate = jo.optJSONObject("rotate");
        if (rotate != null) {
            t.relative = rotate.optBoolean("rel");
            // getDouble makes angle required inside a rotate object; a missing angle throws
            // JSONException.
            t.angle = (float) rotate.getDouble("angle");
            
            if (rotate.has("axis")) {
                final JSONObject axis = rotate.getJSONObject("axis");
                t.axis[0] = (float) axis.optDouble("x");
                t.axis[1] = (float) axis.optDouble("y");
                t.axis[2] = (float) axis.optDouble("z");
                
                // Normalize axis vector to unit length
                final float length = (float)Math.sqrt(t.axis[0]*t.axis[0] + t.axis[1]*t.axis[1] + t.axis[2]*t.axis[2]);
                // For (0, 3, 4) the length is 5, so the axis becomes (0, 0.6, 0.8).
                if (length > 0) {
                    t.axis[0] = t.axis[0] / length;
                    t.axis[1] = t.axis[1] / length;
                    t.axis[2] = t.axis[2] / length;
                } else {
                    // Zero-length axis vector. Fall back to the z axis
                    t.axis[2] = 1;
                }
            }
        }
        
        // Process translation
        final JSONObject translate = jo.optJSONObject("translate");
        if (translate != null) {
        	t.translation[0] = (float) translate.optDouble("x");
        	t.translation[1] = (float) translate.optDouble("y");
        	t.translation[2] = (float) translate.optDouble("z");
        }
        
        // Process transformation matrix
        if (jo.has("matrix")) {
        	final JSONArray jomatrix = jo.getJSONArray("matrix");
        	if (jomatrix.length() == 16) {
        		t.matrix = new float[16];
        		
        		// Transpose the given matrix
        		for (int j = 0; j < t.matrix.length; j++) {
        			// Element j takes JSON index (j % 4) * 4 + j / 4, so matrix[1] reads index 4
        			// and matrix[4] reads index 1. This swaps rows and columns into column-major
        			// order.
        			t.matrix[j] = (float) jomatrix.getDouble((j % 4) * 4 + (j / 4));
        		}
        	} else {
        		// Any other length rejects the whole transform rather than building a matrix from
        		// the components.
        		throw new JSONException("Transformation matrix is not of size 16");
        	}
        } else {
        	// If the transformation matrix is not provided, build a new matrix
        	// from these scale, rotation and translation values 
        	t.matrix = new float[16];
        	// Each in-place call multiplies on the right, giving translate times rotate times
        	// scale. Points are therefore scaled first, then rotated by angle degrees about the
        	// axis, then translated. Rotation and scale are skipped at their identity values,
        	// angle 0 and scale 1.
        	Matrix.setIdentityM(t.matrix, 0);
        	Matrix.translateM(t.matrix, 0, t.translation[0], t.translation[1], 
        			t.translation[2]);
        	if (t.angle != 0) {
        		Matrix.rotateM(t.matrix, 0, t.angle, t.axis[0], t.axis[1], t.axis[2]);
        	}
        	if (t.scale != 1) {
        		Matrix.scaleM(t.matrix, 0, t.scale, t.scale, t.scale);
        	}
        }
        
        return t;
    }

    @Override
    public int describeContents() {
        return 0;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(scale);
		CommonUtils.writeBoolean(dest, relative);
		dest.writeFloat(angle);
		dest.writeInt(axis.length);
		dest.writeFloatArray(axis);
		dest.writeInt(translation.length);
		dest.writeFloatArray(translation);
		
		// Writes the flag byte that the Parcel constructor reads.
		if (matrix != null) {
			dest.writeByte((byte) 1);
			dest.writeFloatArray(matrix);
		} else {
			dest.writeByte((byte) 0);
		}
	}
	
	public static final Parcelable.Creator CREATOR = new TransformCreator();
}
