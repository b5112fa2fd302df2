/*
 * Rebuilds FaceParcel objects from a Parcel by reading tagged fields until a bound read at the
 * start. The values then go to the constructor in id order, with the landmark array as the ninth
 * argument. The low 16 bits of each field header pick the field. Ids with no case go to a_2.f, and
 * fields that never appear keep their zero or null defaults. newArray returns typed FaceParcel
 * arrays for Parcelable.Creator.
 */
package vision.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.a_2;
import com.google.android.gms.vision.face.internal.client.FaceParcel;
import com.google.android.gms.vision.face.internal.client.LandmarkParcel;

public final class FaceParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The loop below stops once dataPosition reaches this value.
        int end = a_2.j(parcel);
        // These are the defaults for absent ids: null landmarks and zero for every number.
        LandmarkParcel[] landmarks = null;
        int field1 = 0;
        int field2 = 0;
        float field3 = 0.0f;
        float field4 = 0.0f;
        float field5 = 0.0f;
        float field6 = 0.0f;
        float field7 = 0.0f;
        float field8 = 0.0f;
        float field10 = 0.0f;
        float field11 = 0.0f;
        float field12 = 0.0f;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Only the low 16 bits of the header select the field, so a header of 0x00040003 masks
            // to 3 and fills field3.
            switch (0xffff & header) {
            case 1:
                field1 = a_2.k(parcel, header);
                break;

            case 2:
                field2 = a_2.k(parcel, header);
                break;

            case 3:
                field3 = a_2.m(parcel, header);
                break;

            case 4:
                field4 = a_2.m(parcel, header);
                break;

            case 5:
                field5 = a_2.m(parcel, header);
                break;

            case 6:
                field6 = a_2.m(parcel, header);
                break;

            case 7:
                field7 = a_2.m(parcel, header);
                break;

            case 8:
                field8 = a_2.m(parcel, header);
                break;

            case 9:
                // Id 9 is the landmark array, read with LandmarkParcel.CREATOR.
                landmarks = a_2.g(parcel, header, LandmarkParcel.CREATOR);
                break;

            case 10:
                field10 = a_2.m(parcel, header);
                break;

            case 11:
                field11 = a_2.m(parcel, header);
                break;

            case 12:
                field12 = a_2.m(parcel, header);
                break;

            default:
                // Any id outside 1 to 12 reaches this branch.
                a_2.f(parcel, header);
                break;
            }
        }

        // This runs with the same bound after the loop exits and before the object is built.
        a_2.e(parcel, end);
        return new FaceParcel(field1, field2, field3, field4, field5, field6, field7, field8, landmarks, field10, field11, field12);
    }

    @Override
    public final Object[] newArray(int size)
    {
        // Sized as requested; the elements stay null until filled.
        return new FaceParcel[size];
    }
}
