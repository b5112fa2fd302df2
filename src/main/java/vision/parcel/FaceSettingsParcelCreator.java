/*
 * Rebuilds zzc objects from a Parcel with the same tagged-field loop. Ids 2 to 7 map to three
 * ints, two booleans and a float, passed to the constructor in id order. Any other id goes to
 * a_2.f.
 */
package vision.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.a_2;
import com.google.android.gms.vision.face.internal.client.zzc;

public final class FaceSettingsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = a_2.j(parcel);
        int field2 = 0;
        int field3 = 0;
        int field4 = 0;
        boolean field5 = false;
        boolean field6 = false;
        // Unlike the other numeric defaults, this float starts at -1.0f rather than zero when id 7
        // never appears.
        float field7 = -1.0f;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // There is no case 1 here, so a header whose low 16 bits equal 1 falls to the default
            // branch.
            switch (0xffff & header) {
            case 2:
                field2 = a_2.k(parcel, header);
                break;

            case 3:
                field3 = a_2.k(parcel, header);
                break;

            case 4:
                field4 = a_2.k(parcel, header);
                break;

            case 5:
                field5 = a_2.i(parcel, header);
                break;

            case 6:
                field6 = a_2.i(parcel, header);
                break;

            case 7:
                field7 = a_2.m(parcel, header);
                break;

            default:
                a_2.f(parcel, header);
                break;
            }
        }

        a_2.e(parcel, end);
        // The arguments follow id order, 2 through 7.
        return new zzc(field2, field3, field4, field5, field6, field7);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new zzc[size];
    }
}
