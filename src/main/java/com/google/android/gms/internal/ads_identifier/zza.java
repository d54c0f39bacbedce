/*
 * Client-side proxy over a remote IBinder. zza() starts a request parcel stamped with the
 * interface token, and zzb sends it under a transaction code and returns the reply after any
 * remote exception has been rethrown.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bumptech.glide.d_2;

public class zza implements IInterface {
    private final IBinder zza;
    private final String zzb;

    /**
     * Callers write their arguments after the token and hand the parcel to zzb, which recycles it.
     */
    public final Parcel zza() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.zzb);
        return obtain;
    }

    /**
     * The request is recycled in every case. The reply is recycled here only on a runtime failure;
     * otherwise the caller must recycle it.
     */
    public final Parcel zzb(int i, Parcel parcel) throws RemoteException {
        Parcel parcel2 = Parcel.obtain();
        try {
            this.zza.transact(i, parcel, parcel2, 0);
            parcel2.readException();
            return parcel2;
        } catch (RuntimeException e) {
            parcel2.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    public zza(IBinder iBinder, String str) {
        this.zza = iBinder;
        // The interface token is always taken from d_2; str is not used.
        this.zzb = d_2.k(3,
                "");
    }

    @Override
    public final IBinder asBinder() {
        return this.zza;
    }
}
