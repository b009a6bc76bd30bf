/*
 * Binder interface for controlling a remote analysis: it fetches output lines, pauses, stops and
 * sets engine options. The nested stub receives incoming transactions, checks the interface
 * descriptor and sends codes 1 to 4 to the matching abstract method, writing results into the
 * reply parcel. A caller must use the same codes, descriptor and argument order.
 */
package com.dorvinex.analysis;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface RemoteAnalysis extends IInterface {
    List<String> getOutputLines() throws RemoteException;

    void pause() throws RemoteException;

    void stop() throws RemoteException;

    void setEngineOption(String fen, int multiPv, String searchMode) throws RemoteException;

    /**
     * Subclasses supply the four operations, and this class turns incoming Binder transactions
     * into calls to them.
     */
    abstract class RemoteAnalysisStub extends Binder implements RemoteAnalysis {


        public RemoteAnalysisStub() {
            // Registers this object under the descriptor, so a lookup in the same process can
            // return it directly instead of going through a proxy.
            attachInterface(this, "com.dorvinex.analysis.IRemoteAnalysis");
        }


        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query with the same string that the other cases
                // enforce.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.dorvinex.analysis.IRemoteAnalysis");
                    return true;
                }
                case 4: {
                    // enforceInterface throws SecurityException when the caller's parcel does not
                    // start with this descriptor, so the call is refused.
                    data.enforceInterface("com.dorvinex.analysis.IRemoteAnalysis");
                    stop();
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.dorvinex.analysis.IRemoteAnalysis");
                    pause();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.dorvinex.analysis.IRemoteAnalysis");
                    List<String> result = getOutputLines();
                    // The no-exception header is written before the list, so the reader must
                    // consume the header first and then the strings.
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case 1: {
                    data.enforceInterface("com.dorvinex.analysis.IRemoteAnalysis");
                    // Arguments are read in the order FEN string, int multiPv, then search-mode
                    // string, and the sender must write them in that same order.
                    setEngineOption(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }


    }
}
