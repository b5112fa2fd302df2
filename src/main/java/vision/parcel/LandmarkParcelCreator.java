/*
 * Rebuilds LandmarkParcel objects from a Parcel. Ids 1 and 4 are ints and ids 2 and 3 are floats,
 * and all four are passed to the constructor in id order. Unknown ids go to a_2.f, and missing
 * ones stay zero.
 */
package vision.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.a_2;
import com.google.android.gms.vision.face.internal.client.LandmarkParcel;

public final class LandmarkParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = a_2.j(parcel);
        // The ints are declared first, but the constructor receives the values in id order 1, 2,
        // 3, 4, alternating between int and float.
        int field1 = 0;
        int field4 = 0;
        float field2 = 0.0f;
        float field3 = 0.0f;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // This uses the same 16-bit mask as the face readers, so 0x00100004 masks to 4 and
            // sets field4.
            switch (0xffff & header) {
            case 1:
                field1 = a_2.k(parcel, header);
                break;

            case 2:
                field2 = a_2.m(parcel, header);
                break;

            case 3:
                field3 = a_2.m(parcel, header);
                break;

            case 4:
                field4 = a_2.k(parcel, header);
                break;

            default:
                a_2.f(parcel, header);
                break;
            }
        }

        a_2.e(parcel, end);
        return new LandmarkParcel(field1, field2, field3, field4);
    }

    @Override
    public final Object[] newArray(int size)
    {
        // Returns an array of the requested size, with every element null.
        return new LandmarkParcel[size];
    }
}
