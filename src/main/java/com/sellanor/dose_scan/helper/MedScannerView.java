package com.sellanor.dose_scan.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.DisplayUtils;

/**
 * This class is extended from BarcodeScannerView to decode a QR Code to provide a result.
 */
public class MedScannerView extends BarcodeScannerView {
    // to define the formats for the barcodes to be decoded
    public static final List<BarcodeFormat> ALL_FORMATS = new ArrayList<BarcodeFormat>();

    private MultiFormatReader mMultiFormatReader;
    private List<BarcodeFormat> mFormats;
    private ResultHandler mResultHandler;
    private Camera.Parameters parameters;
    private Camera camera;

    static {
        ALL_FORMATS.add(BarcodeFormat.QR_CODE);
    }

    public MedScannerView(Context context) {
        super(context);
        initMultiFormatReader();
    }

    public MedScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMultiFormatReader();
    }

    /**
     * the method should be called to assign a result handler for obtaining a scan output.
     *
     * @param resultHandler
     */
    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    /**
     * provides a list of formats for the barcode to be searched for in the preview.
     *
     * @return the formats
     */
    public Collection<BarcodeFormat> getFormats() {
        if (mFormats == null) {
            return ALL_FORMATS;
        }
        return mFormats;
    }

    /**
     * provides a list of formats for the barcode to search, except any other format would be ignored.
     *
     * @param formats
     */
    public void setFormats(List<BarcodeFormat> formats) {
        mFormats = formats;
        // The hints are applied once in setHints, so the reader is rebuilt whenever the formats
        // change.
        initMultiFormatReader();
    }

    /**
     * creates a map of possibles formats for barcode to decode and then initializes a {@code MultiFormatReader} instance.
     */
    private void initMultiFormatReader() {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // When setFormats was never called, or was given null, this falls back to ALL_FORMATS,
        // which holds only QR_CODE.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, getFormats());
        mMultiFormatReader = new MultiFormatReader();
        mMultiFormatReader.setHints(hints);
    }

    /**
     * converts the area in preview to a planar YUV source having luminance information for only that specific cropped area
     * and then tries to decode the barcode from that information.
     *
     * @param data camera preview binary data
     * @param camera camera instance
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        this.camera = camera;
        this.parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        int width = size.width;
        int height = size.height;

        // Camera preview frames are delivered in the sensor's landscape orientation, so in
        // portrait the frame is rotated 90 degrees clockwise before decoding. Pixel (x, y) moves
        // to row x, column height - y - 1. With a 640x480 preview, (0, 0) lands at index 479.
        if (DisplayUtils.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
            byte[] rotatedData = new byte[data.length];
            for (int y = 0; y < height; y++) {
                // Only the first width * height bytes are copied. The remaining bytes of
                // rotatedData stay zero, which is enough because the luminance source reads only
                // that leading block.
                for (int x = 0; x < width; x++)
                    rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
            data = rotatedData;
            // Width and height are swapped so the crop and the luminance source use the rotated
            // dimensions.
            int tmp = width;
            width = height;
            height = tmp;
        }

        Result rawResult = null;
        PlanarYUVLuminanceSource source = buildLuminanceSource(data, width, height);

        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                rawResult = mMultiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // continue
            } catch (NullPointerException npe) {
                // continue
            } catch (ArrayIndexOutOfBoundsException aoe) {
                // continue
            } finally {
                // The reader is reset after every attempt, successful or not, so state from one
                // frame never carries into the next.
                mMultiFormatReader.reset();
            }
        }

        if (rawResult != null) {
            // The camera stops before the handler runs, so no further frames are decoded after a
            // hit. On a miss, the one-shot callback is re-armed; without that, scanning would end
            // after a single frame.
            stopCamera(); //stops camera!
            if (mResultHandler != null)
                mResultHandler.handleResult(rawResult);
        } else
            camera.setOneShotPreviewCallback(MedScannerView.this);
    }

    /**
     * Returns null when there is no framing rect, or when the crop cannot be built from the data.
     * The caller then skips decoding and waits for the next frame.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview(width, height);
        if (rect == null)
            return null;
        PlanarYUVLuminanceSource source = null;
        try {
            source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
        } catch (Exception e) {
        }
        return source;
    }

    public static interface ResultHandler {

        /**
         * a simple callback interface to provide result from the scan.
         *
         * @param rawResult
         */
        public void handleResult(Result rawResult);
    }
}
