/*
 * Defines a Binder interface for the touch service and both ends of its wire protocol. Stub is
 * extended on the service side: onTransact reads arguments from the incoming Parcel by transaction
 * code and calls the matching method. Proxy is what clients get for a binder in another process:
 * each method writes the interface token and its arguments, calls transact synchronously with the
 * same code, and rethrows any exception the other side reported. The code numbers and the argument
 * order in each method must match on both sides.
 */
package com.tortetor.assistivetouch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteService extends IInterface {
    /**
     * Sent as transaction 2; the arguments travel in declaration order as int, long, boolean
     * (written as an int), float, double and String.
     */
    void configure(int i, long j, boolean z, float f, double d, String str) throws RemoteException;

    void setFavorite(String name, String packageName, int position) throws RemoteException;

    void updateList(String listName) throws RemoteException;

    void setSize(int i) throws RemoteException;

    void setIconAlpha(int alpha) throws RemoteException;

    int getStatus() throws RemoteException;

    void setThemeIndex(int index) throws RemoteException;

    void setDisplayColor(int color) throws RemoteException;

    void stop() throws RemoteException;

    /**
     * Abstract base for the in-process implementation; subclasses supply the nine interface
     * methods and inherit the unmarshalling in onTransact.
     */
    abstract class Stub extends Binder implements IRemoteService {
        /**
         * Returns the local object itself when the binder lives in this process, so calls skip
         * Parcels entirely; otherwise it wraps the binder in a Proxy. A null binder yields null.
         */
        public static IRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.tortetor.assistivetouch.IRemoteService");
            if (iin != null && (iin instanceof IRemoteService)) {
                return (IRemoteService) iin;
            }
            return new Proxy(obj);
        }

        /**
         * Registers this object under the descriptor so that queryLocalInterface in asInterface
         * finds it for callers in the same process.
         */
        public Stub() {
            attachInterface(this, "com.tortetor.assistivetouch.IRemoteService");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 16777215 are the user-defined call range. For those codes the caller's
            // interface token is checked first, so a Parcel not written for this interface is
            // rejected with an exception before any argument is read.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.tortetor.assistivetouch.IRemoteService");
            }
            switch (code) {
                // The system's descriptor query is answered with the interface name and gets no
                // token check, because its code lies outside the checked range.
                case INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString("com.tortetor.assistivetouch.IRemoteService");
                    return true;
                default:
                    int _result;
                    switch (code) {
                        // Each case reads its arguments in exactly the order Proxy wrote them,
                        // then writes the no-exception header that Proxy's readException consumes;
                        // getStatus also appends its int result.
                        case 1:
                            _result = getStatus();
                            reply.writeNoException();
                            reply.writeInt(_result);
                            return true;
                        case 2:
                            // Java evaluates these reads left to right, which matches the write
                            // order in Proxy.configure; the boolean arrives as an int, and any
                            // nonzero value means true.
                            configure(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readDouble(), data.readString());
                            reply.writeNoException();
                            return true;
                        case 3:
                            setDisplayColor(data.readInt());
                            reply.writeNoException();
                            return true;
                        case 4:
                            setThemeIndex(data.readInt());
                            reply.writeNoException();
                            return true;
                        case 5:
                            setSize(data.readInt());
                            reply.writeNoException();
                            return true;
                        case 6:
                            setIconAlpha(data.readInt());
                            reply.writeNoException();
                            return true;
                        case 7:
                            stop();
                            reply.writeNoException();
                            return true;
                        case 8:
                            updateList(data.readString());
                            reply.writeNoException();
                            return true;
                        case 9:
                            // Two strings and then an int, the same order Proxy.setFavorite writes
                            // them.
                            setFavorite(data.readString(), data.readString(), data.readInt());
                            reply.writeNoException();
                            return true;
                        default:
                            // Codes not listed here go to Binder's own handling, which answers
                            // only the codes it knows.
                            return super.onTransact(code, data, reply, flags);
                    }
            }
        }

        /**
         * Client side for a binder in another process; it holds only the IBinder and turns each
         * call into one transaction.
         */
        private static class Proxy implements IRemoteService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Flag 0 makes transact a blocking two-way call, so _reply is filled when it returns.
             * readException rethrows a remote failure before the int result is read. Both Parcels
             * are recycled in finally, on success or failure, and must not be touched afterwards.
             */
            public int getStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tortetor.assistivetouch.IRemoteService");
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void configure(int audioSource, long videoBitrate, boolean useAudio, float scale, double time, String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tortetor.assistivetouch.IRemoteService");
                    _data.writeInt(audioSource);
                    _data.writeLong(videoBitrate);
                    // Parcel gets no boolean slot here: true is written as 1 and false as 0, and
                    // onTransact turns it back with != 0.
                    _data.writeInt(useAudio ? 1 : 0);
                    _data.writeFloat(scale);
                    _data.writeDouble(time);
                    _data.writeString(path);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * setDisplayColor, setThemeIndex, setSize, setIconAlpha and stop follow this same
             * pattern with codes 3 to 7. Each sends at most one int and reads nothing after the
             * exception header.
             */
            public void setDisplayColor(int color) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tortetor.assistivetouch.IRemoteService");
                    _data.writeInt(color);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setThemeIndex(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tortetor.assistivetouch.IRemoteService");
                    _data.writeInt(index);
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setSize(int size) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tortetor.assistivetouch.IRemoteService");
                    _data.writeInt(size);
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setIconAlpha(int alpha) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tortetor.assistivetouch.IRemoteService");
                    _data.writeInt(alpha);
                    this.remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tortetor.assistivetouch.IRemoteService");
                    this.remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * writeString accepts null, and the other side reads it back as null.
             */
            public void updateList(String listName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tortetor.assistivetouch.IRemoteService");
                    _data.writeString(listName);
                    this.remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes name, then packageName, then position as transaction 9. Both strings have the
             * same type, so swapping their order on one side would silently swap them on the
             * other.
             */
            public void setFavorite(String name, String packageName, int position) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tortetor.assistivetouch.IRemoteService");
                    _data.writeString(name);
                    _data.writeString(packageName);
                    _data.writeInt(position);
                    this.remote.transact(9, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
