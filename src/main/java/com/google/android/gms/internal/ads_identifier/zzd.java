/*
 * Typed proxy over zza that maps three calls to transaction codes 1, 2 and 6. The first reads a
 * string back, and the other two read a boolean through zzc. Each method builds its request with
 * zza(), sends it with zzb and recycles the reply after reading it.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.bumptech.glide.d_2;

public final class zzd extends zza implements zzf {
    public zzd(IBinder iBinder) {
        super(iBinder, d_2.k(693,
                ""));
    }

    @Override
    public final String zzc() throws RemoteException {
        Parcel reply = zzb(1, zza());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final boolean zze(boolean z) throws RemoteException {
        Parcel request = zza();
        zzc.zza(request, true);
        Parcel reply = zzb(2, request);
        boolean result = zzc.zzb(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean zzd() throws RemoteException {
        Parcel reply = zzb(6, zza());
        boolean result = zzc.zzb(reply);
        reply.recycle();
        return result;
    }
}
