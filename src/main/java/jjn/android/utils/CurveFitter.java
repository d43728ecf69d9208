/*
 * Fits a closed cubic spline through points stored as interleaved coordinates, and evaluates it.
 * For each coordinate separately, fitCubic solves the cyclic system D[i-1] + 4D[i] + D[i+1] =
 * 3(P[i+1] - P[i-1]) for the derivative at every point, with indices wrapping around. It then
 * builds one cubic segment per neighbouring pair, including a closing segment from the last point
 * back to the first. CubicSpline maps a parameter in [0, 1) onto those segments.
 */
package jjn.android.utils;

import android.util.FloatMath;

public class CurveFitter {
    // dataPoints holds dataPointDim coordinates for each point of a closed curve
    public static CubicSpline fitCubic(int dataPointDim, float[] dataPoints) {
        if (dataPoints.length % dataPointDim != 0) {
            throw new IllegalArgumentException("Number of point coordinates must be an integer multiple of dimension");
        }
        
        // n is the offset of the last point, so N points give n/dataPointDim = N-1. A single point
        // makes the later index n-dataPointDim negative.
        int n = dataPoints.length - dataPointDim;
        int numSegments = n / dataPointDim;
        
        float[] u = new float[n+dataPointDim];
        float[] w = new float[n+dataPointDim];
        float[] v = new float[n+dataPointDim];
        float[] D = new float[n+dataPointDim];
        float Fn1;
        float F1;
        float G;
        float H;
                
        
    	// Arrays are indexed by point offset plus dimNo, so each coordinate gets its own strided
    	// solve. The sweep keeps reciprocal pivots in v and reduced right sides in u. w carries
    	// fill-in from the wrap-around corner, while H, F1 and G reduce the last row.
    	for (int dimNo = 0; dimNo < dataPointDim; dimNo++) {
            // first row
            v[dataPointDim+dimNo] = 1/4f;
            w[dataPointDim+dimNo] = 1/4f;
            u[dimNo] = 3f*v[dataPointDim+dimNo]*(dataPoints[dataPointDim+dimNo] - dataPoints[n+dimNo]);
            H = 4f;
            F1 = 3f*(dataPoints[0*dataPointDim+dimNo] - dataPoints[(n-dataPointDim)+dimNo]);
            G = 1f;
            for (int c = dataPointDim; c < n; c+=dataPointDim) {
                v[c+dimNo+dataPointDim] = 1f/(4f-v[c+dimNo]);
                w[c+dimNo+dataPointDim] = -v[c+dimNo+dataPointDim]*w[c+dimNo];
                u[c+dimNo] = v[c+dimNo+dataPointDim]*( 3f*(dataPoints[c+dataPointDim+dimNo] - dataPoints[(c-dataPointDim)+dimNo]) - u[(c-dataPointDim)+dimNo]);
                H -= w[c+dimNo]*G;
                F1 -= u[(c-dataPointDim)+dimNo]*G;
                G *= -v[c+dimNo];
            }
            
            // last row
            H -= (1f+G)*(v[n+dimNo]+w[n+dimNo]);
            Fn1 = F1 - (1f+G)*u[(n-dataPointDim)+dimNo];

            // SOLVE THE TRIDIAGONAL SYSTEM BY BACK SUBSTITUTION:
            D[n+dimNo] = Fn1/H;
            D[(n-dataPointDim)+dimNo] = u[(n-dataPointDim)+dimNo] - (v[n+dimNo]+w[n+dimNo])*D[n+dimNo];
            // Each derivative depends on the next one and, through w, on D[n], which is why D[n]
            // is found first.
            for (int k = n-2*dataPointDim; k>=0; k-=dataPointDim) {
                D[k+dimNo] = u[k+dimNo]-v[k+dataPointDim+dimNo]*D[k+dataPointDim+dimNo]-w[k+dataPointDim+dimNo]*D[n+dimNo];
            }
    	}

        // Generate the cubic spline coefficients of each segment:
        // cubic, quadratic, linear (D) and constant (the point itself)
    	float[] coefficients = new float[4*(numSegments+1)*dataPointDim];
        for(int a=0;a<n;a+=dataPointDim) {
        	for (int dimNo = 0; dimNo < dataPointDim; dimNo++) {
	            // With unit parameter, these terms give the segment value P[i] at t=0. At t=1 the
	            // four terms sum to P[i+1] with slope D[i+1].
	            coefficients[a*4+dimNo] = 2f*(dataPoints[a+dimNo] - dataPoints[a+dataPointDim+dimNo]) + D[a+dimNo] + D[a+dataPointDim+dimNo];
	            coefficients[a*4+dataPointDim+dimNo] = 3f*(dataPoints[a+dataPointDim+dimNo] - dataPoints[a+dimNo]) - 2f*D[a+dimNo] - D[a+dataPointDim+dimNo];
	        }
	        System.arraycopy(D, a, coefficients, a*4+2*dataPointDim, dataPointDim);
	        System.arraycopy(dataPoints, a, coefficients, a*4+3*dataPointDim, dataPointDim);
        }
        int lastIdx = n*4;
    	for (int dimNo = 0; dimNo < dataPointDim; dimNo++) {
	        // The closing segment ends at the first point, so P[0] and D[0] take the end role.
	        coefficients[lastIdx+dimNo] = 2f*(dataPoints[n+dimNo]-dataPoints[+     dimNo]) + D[n+dimNo] + D[+dimNo];
	        coefficients[lastIdx+dataPointDim+dimNo] = 3f*(dataPoints[dimNo]-dataPoints[n+dimNo]) - 2f*D[n+dimNo] - D[dimNo];
    	}
        System.arraycopy(D, n, coefficients, lastIdx+2*dataPointDim, dataPointDim);
        System.arraycopy(dataPoints, n, coefficients, lastIdx + 3*dataPointDim, dataPointDim);

        return new CubicSpline(dataPointDim, coefficients);
    }
    
    
    public static class CubicSpline {
    	private final float[] mData;
    	private final int mDimension;
    	private final int mNumSegments;
    	
		public CubicSpline(int dimension, float[] data) {
			mData = data;
			mDimension = dimension;
			mNumSegments = data.length / (4*dimension);
		}
    	
		public void getPointAt(float t, float[] output) {
			if (t < 0 || t >= 1) {
				// Wraps t into [0, 1): 1.25 becomes 0.25 and -0.25 becomes 0.75, so the curve
				// repeats.
				t -= FloatMath.floor(t);
			}
			// With 4 segments, t = 0.6 scales to 2.4, which picks segment 2 at local parameter
			// 0.4. That segment is then evaluated in Horner form.
			t *= mNumSegments;
			int s = (int) FloatMath.floor(t);
			t -= s;
			int segmentOffset = s*mDimension*4;
			for (int dimNo = 0; dimNo < mDimension; dimNo++) {
				output[dimNo] = ((mData[segmentOffset+dimNo] * t + mData[mDimension+segmentOffset+dimNo])
						* t + mData[mDimension*2+segmentOffset+dimNo])*t + mData[mDimension*3+segmentOffset+dimNo];
			}
		}
    }
}
