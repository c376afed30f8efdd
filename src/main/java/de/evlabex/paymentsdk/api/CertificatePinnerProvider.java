/*
 * Builds one OkHttp CertificatePinner that maps gateway and merchant host names to pins. Each pin
 * is kept in the source as a string whose bytes are each one higher than the pin's bytes.
 * applyCertificates restores each pin by passing its bytes through shiftBytes with a shift of 1,
 * then hands the result to the builder's add call. The class holds no state, so every call
 * rebuilds the pinner from scratch.
 */
package de.evlabex.paymentsdk.api;

import okhttp3.CertificatePinner;

public class CertificatePinnerProvider {

    /**
     * A fresh builder per call, so pins from one applyCertificates call never carry over into
     * another.
     */
    private static CertificatePinner.Builder createBuilder() {
        return new CertificatePinner.Builder();
    }

    /**
     * Subtracts shift from every byte in place and returns the same array, so the caller's array
     * is changed. Compound assignment narrows back to byte, wrapping below -128. For example, with
     * shift 1 the byte for 'b' becomes the byte for 'a'.
     */
    private static byte[] shiftBytes(byte[] bytes, byte shift) {
        for (int i = 0; i < bytes.length; i ++) {
            bytes[i] -= shift;
        }
        return bytes;
    }

    /**
     * Each host gets the pin obtained by shifting its stored string down by 1. getBytes and new
     * String use the platform default charset, which round-trips these ASCII-only strings with
     * only the shift applied. Several hosts share one stored string and so one pin.
     */
    public static CertificatePinner applyCertificates() {
        return createBuilder()
                .add("int03.gateway.example", new String(shiftBytes("tib36704uPB2Vp5xD[TzYcD{[K:KGbOHD9XICcWe2gOv3Rj4[B>".getBytes(), (byte)1)))
                .add("int04.gateway.example", new String(shiftBytes("tib3670j6lXh0B84Z{:ZfxmYTz0YolE{fFffqTvRtYHXcHEuqx>".getBytes(), (byte)1)))
                .add("int05.gateway.example", new String(shiftBytes("tib3670ugKoB6nL9fIm{6uWCtGCJ5[yBZ:5i4SdKHCzvCBVLKB>".getBytes(), (byte)1)))
                .add("int06.gateway.example", new String(shiftBytes("tib3670vzNEZcqK07ZuV1e{Ns133,yGLGb1XB0EdD,jtfSbdSV>".getBytes(), (byte)1)))
                .add("int07.gateway.example", new String(shiftBytes("tib3670y0gpvOlYoOgwWI63g5[zN6cGmqFc22EtIejdU0:bIdd>".getBytes(), (byte)1)))
                .add("api.gateway.example", new String(shiftBytes("tib3670g6rnjp{ZkDhvT[cDg{07ecYC6KdoTQHk,pIcplDLSC9>".getBytes(), (byte)1)))
                .add("api-test.gateway.example", new String(shiftBytes("tib36704itwlZ4Yt9miq3voLRgsnlKdmW2lpEOmP15pVtQE6PJ>".getBytes(), (byte)1)))
                .add("dev.merchant.example", new String(shiftBytes("tib3670LMkkhy{dZ{WhnTnpZOF4wWd6iKV2vU3:SfQIvMUhTTN>".getBytes(), (byte)1)))
                .add("engine.checkout.example", new String(shiftBytes("tib3670LxTCm6,g:psrTz:C4Jq1kxnzB4WU8XLkzwIxH:{{niN>".getBytes(), (byte)1)))
                .add("sandbox-engine.merchant.example", new String(shiftBytes("tib3670LMkkhy{dZ{WhnTnpZOF4wWd6iKV2vU3:SfQIvMUhTTN>".getBytes(), (byte)1)))
                .add("dev118.merchant.example", new String(shiftBytes("tib3670LMkkhy{dZ{WhnTnpZOF4wWd6iKV2vU3:SfQIvMUhTTN>".getBytes(), (byte)1)))
                .add("api.gateway-sg.example", new String(shiftBytes("tib3670ewBmmrVrtjZ[neybhvW9FtjV9mfSYR6tUqRQcbYMlId>".getBytes(), (byte)1)))
                .add("test.gateway-sg.example", new String(shiftBytes("tib3670,1BFdJStwji3whVe7JW0Yj,zfD{9xD{qEdCPXimQhMp>".getBytes(), (byte)1)))
                .add("qa.gateway-sg.example", new String(shiftBytes("tib3670FnPRYtdv66bR1DUpfMuuue:vj00rzKb6fnWXzTg8,1R>".getBytes(), (byte)1)))
                .add("dev.gateway-sg.example", new String(shiftBytes("tib3670,1BFdJStwji3whVe7JW0Yj,zfD{9xD{qEdCPXimQhMp>".getBytes(), (byte)1)))
                .add("secure.gateway-sg.example", new String(shiftBytes("tib367043CZLfEkowkmF{MIQS:M{KP2FtbpVD3eD96KUul5uTR>".getBytes(), (byte)1)))
                .add("secure-test.gateway-sg.example", new String(shiftBytes("tib3670,1BFdJStwji3whVe7JW0Yj,zfD{9xD{qEdCPXimQhMp>".getBytes(), (byte)1)))
                .add("api-region.gateway.example", new String(shiftBytes("tib3670Gwv3:uL[1W9v5pZWjsJ:4nHJh0peO4{SonpdJs04W2F>".getBytes(), (byte)1)))
                .add("api-region-test.gateway.example", new String(shiftBytes("tib3670g6RBi{g2JMgymK61N8ij1gnbCbhu14VdKW1wx:jgtDN>".getBytes(), (byte)1)))
                .add("api-test.gateway.example", new String(shiftBytes("tib36704itwlZ4Yt9miq3voLRgsnlKdmW2lpEOmP15pVtQE6PJ>".getBytes(), (byte)1)))
                .add("api.gateway.example", new String(shiftBytes("tib3670g6rnjp{ZkDhvT[cDg{07ecYC6KdoTQHk,pIcplDLSC9>".getBytes(), (byte)1)))
                .build();
    }
}
