/*
 * Turns the caller-supplied transmitter into two blocking calls that take an APDU string and
 * return its response. transmitCommand goes to transmitUpdatePatchApdu and transmitApdu goes to
 * transmitCardLockApdu. A CmdTransmitImp answers directly. With an AsynCmdTransmitImp, the calling
 * thread waits on a latch until a callback fires.
 */
package com.cylalix.rsp.lpa;

import com.cylalix.api.ApduTransmitCallBack;
import com.cylalix.api.AsynCmdTransmitImp;
import com.cylalix.api.CmdTransmit;
import com.cylalix.api.CmdTransmitImp;

import java.util.concurrent.CountDownLatch;

public class CmdTransmitManager {

    /**
     * Static and shared by all callers. While it is null, or set to a CmdTransmit that implements
     * neither subinterface, both methods return null.
     */
    static CmdTransmit imp = null;

    public static void setCmdTransmit(CmdTransmit imp) {
        CmdTransmitManager.imp = imp;
    }

    public static String transmitCommand(String apduStr) {
        // A one-element array so the anonymous callback can store the result; it stays null on
        // error.
        final String[] response = new String[1];
        if (imp == null) {
            return null;
        } else if (imp instanceof AsynCmdTransmitImp) {
            //异步实现：等待回调返回
            final CountDownLatch latch = new CountDownLatch(1);
            ((AsynCmdTransmitImp) imp).transmitUpdatePatchApdu(apduStr, new ApduTransmitCallBack() {
                @Override
                public void onSuccess(String resp) {
                    response[0] = resp;
                    latch.countDown();
                }

                @Override
                public void onError(String error) {
                    // An error releases the waiter without storing anything, so the caller gets
                    // null and the error text is not passed on.
                    latch.countDown();
                }
            });
            // The wait has no timeout; the thread resumes only when a callback fires or the thread
            // is interrupted.
            try {
                //等待结束
                latch.await();
            } catch (InterruptedException e) {
                // If interrupted, returns whatever was stored by then, usually null, and keeps the
                // thread's interrupt flag set for the caller.
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }

        } else if (imp instanceof CmdTransmitImp) {
            response[0] = ((CmdTransmitImp) imp).transmitUpdatePatchApdu(apduStr);
        }

        return response[0];
    }

    //发送APDU
    public static String transmitApdu(String apduStr) {
        final String[] response = new String[1];
        if (imp == null) {
            return null;
        } else if (imp instanceof AsynCmdTransmitImp) {
            //异步实现：等待回调返回
            final CountDownLatch latch = new CountDownLatch(1);
            ((AsynCmdTransmitImp) imp).transmitCardLockApdu(apduStr, new ApduTransmitCallBack() {
                @Override
                public void onSuccess(String resp) {
                    response[0] = resp;
                    latch.countDown();
                }

                @Override
                public void onError(String error) {
                    latch.countDown();
                }
            });
            try {
                //等待结束
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }

        } else if (imp instanceof CmdTransmitImp) {
            // Synchronous path: the transmitter's return value, including null, is returned as is.
            response[0] = ((CmdTransmitImp) imp).transmitCardLockApdu(apduStr);
        }

        return response[0];
    }

}
