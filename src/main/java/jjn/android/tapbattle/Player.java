/*
 * Holds one player's state: name, score, theme color, drawables, bounds, and a pair of matrices
 * mapping between global coordinates and this player's local ones. addTap takes a point in local
 * coordinates, maps it to global through the inverse matrix, and stores it as a Tap numbered with
 * the newly incremented score. setGlobalToLocalMatrix must therefore run before the first addTap.
 * Only color, score and name go through a Parcel, so a restored player has no theme, matrices,
 * drawables or taps.
 */
package jjn.android.tapbattle;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Player implements Parcelable
{
    private Theme mTheme;
    private int mColor;
    private Matrix mGlobalToLocalMatrix;
    private Matrix mLocalToGlobalMatrix;
    /**
     * Reset to 0 by every addTap.
     */
    private long mLastChanged;
    private int mScore;
    private Rect mBounds = new Rect();
    private Drawable[] mTapDrawable;
    private Drawable[] mExplosionDrawable;
    private float mExcitacion;
    /**
     * Scratch point reused for each tap mapping; it is only touched while the mTaps lock is held.
     */
    private final float[] mTmp = new float[2];
    private final List<Tap> mTaps = new ArrayList<Tap>();
    private String mName;
    
    public static final Parcelable.Creator<Player> CREATOR
            = new Parcelable.Creator<Player>()
    {
        public Player createFromParcel(Parcel in)
        {
            return new Player(in);
        }

        public Player[] newArray(int size)
        {
            return new Player[size];
        }
    };
    
    public Player()
    {
    }
    
    /**
     * Reads fields in the same order writeToParcel writes them: color, score, name. Every other
     * field keeps its default, so mLocalToGlobalMatrix stays null.
     */
    public Player(Parcel in)
    {
        mColor = in.readInt();
        mScore = in.readInt();
        mName = in.readString();
    }

    public long getLastChanged()
    {
        return mLastChanged;
    }

    public void setLastChanged(long lastChanged)
    {
        mLastChanged = lastChanged;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public int getScore()
    {
        return mScore;
    }

    public void setScore(int score)
    {
        mScore = score;
    }

    public Matrix getGlobalToLocalMatrix()
    {
        return mGlobalToLocalMatrix;
    }

    public Matrix getLocalToGlobalMatrix()
    {
        return mLocalToGlobalMatrix;
    }

    public void setGlobalToLocalMatrix(Matrix globalToLocalMatrix)
    {
        // Stored by reference, so later edits to the caller's matrix do not update the inverse
        // computed below.
        mGlobalToLocalMatrix = globalToLocalMatrix;
        
        if(mLocalToGlobalMatrix == null)
        {
            mLocalToGlobalMatrix = new Matrix();
        }
        
        // If the matrix cannot be inverted, invert returns false and leaves the previous inverse
        // as it was, which is identity on the first call.
        mGlobalToLocalMatrix.invert(mLocalToGlobalMatrix);
    }

    public Rect getBounds()
    {
        return mBounds;
    }

    public void setBounds(Rect bounds)
    {
        mBounds = bounds;
    }

    public Drawable[] getTapDrawable()
    {
        return mTapDrawable;
    }

    public void setTapDrawable(Drawable[] drawable)
    {
        mTapDrawable = drawable;
    }

    public Drawable[] getExplosionDrawable()
    {
        return mExplosionDrawable;
    }

    public void setExplosionDrawable(Drawable[] drawable)
    {
        mExplosionDrawable = drawable;
    }

    public int getColor()
    {
        return mColor;
    }

    public Theme getTheme()
    {
        return mTheme;
    }

    public void setTheme(Context context, Theme theme)
    {
        mTheme = theme;
        // The color is resolved once here from the theme's resource id and is not refreshed
        // afterwards.
        mColor = context.getResources().getColor(theme.getColorResid());
    }

    public float getExcitacion()
    {
        return mExcitacion;
    }

    public void setExcitacion(float excitacion)
    {
        mExcitacion = excitacion;
    }
    
    public void addTap(int x, int y)
    {
        // getTaps returns this same list, so synchronizing on it is how readers coordinate with
        // additions.
        synchronized(mTaps)
        {
            mTmp[0] = x;
            mTmp[1] = y;
            mLocalToGlobalMatrix.mapPoints(mTmp);
            // The pre-increment numbers the tap with the new score, so the first tap from score 0
            // gets 1. The casts truncate, so a mapped x of 12.7 becomes 12.
            mTaps.add(new Tap((int)mTmp[0], (int)mTmp[1], ++mScore));
            mLastChanged = 0;
        }
    }
    
    public List<Tap> getTaps()
    {
        return mTaps;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        // Must keep the order the Parcel constructor reads in.
        dest.writeInt(mColor);
        dest.writeInt(mScore);
        dest.writeString(mName);
    }
}
