package app.reader.data;

import animation.TransitionWrapper;

import base.BaseActivity;


import app.reader.ui.ClickDispatcher;
import app.reader.ui.OpfParser;

import app.reader4.EdgeCallback;

import app.edge.OnFinishListener;

import fetch.DelegateLoader;

import galois.GaloisField;
import galois.ReedSolomonException;

import image.ByteReader;
import image.EndOfStreamException;

import json.JsonTypeException;

import app.zalnetor.menu.CollectionMenuDialog;
import app.zalnetor.menu.ItemMenuDialog;

import model.CopiesPopupHost;
import model.Credentials;
import model.DataLoader;
import model.LoaderFactory;
import model.MarqueeOwner;
import model.ModelCache;

import pool.ArrayPool;

import provider.ValueProvider;

import reflect.ObjectFactory;

import resource.EncodeOptions;
import resource.PageRenderTask;
import resource.ResourceOrigin;

import scanner.CaptureController;
import scanner.DecodeWorker;
import scanner.ScanCallback;
import scanner.ScanResult;

import sound.BeepManager;


import app.store.ui.StoreListDialog;

import app.reading.SyncCallback;

import task.TaggedRunnable;

import util.StringUtils;

import transition.ResourceTransition;
import transition.TransitionFactory;

import ui.DrawableNode;
import ui.DrawablePart;
import ui.ToolDrawable;

import widget.LoadingIndicator;

import com.ralrelix.domain.PageRecordResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;


import tw.edu.fenveza.reader.StoreZalneTorActivity;

import android.app.AlertDialog;
import android.util.Log;

import com.google.zxing.client.android.R;

public final class TaggedDelegate implements ValueProvider, OnFinishListener, SyncCallback, ObjectFactory, ScanCallback, LoaderFactory, PageRenderTask, ByteReader, ToolDrawable, TransitionFactory, EdgeCallback {
    // Selects which of the implemented roles this instance plays
    public final int kind;
    public Object payload;

    public TaggedDelegate(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public CopiesPopupHost build(MarqueeOwner owner) {
        switch (this.kind) {
            case 17:
                return new DataLoader((Credentials) this.payload, 1);
            default:
                return new DelegateLoader((TaggedDelegate) this.payload);
        }
    }

    @Override
    public ResourceTransition create(ResourceOrigin origin, boolean firstResource) {
        ResourceTransition transition = ((TransitionFactory) this.payload).create(origin, firstResource);
        return new TransitionWrapper(this, transition);
    }

    // Reed-Solomon decoding: corrects the received codewords in place, using twoS error-correction codewords
    public void correctErrors(int[] received, int twoS) throws ReedSolomonException {
        int[] coefficients = received;
        if (received.length == 0) {
            throw new IllegalArgumentException();
        }
        int length = received.length;
        if (length > 1 && received[0] == 0) {
            int firstNonZero = 1;
            while (firstNonZero < length && received[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == length) {
                coefficients = new int[]{0};
            } else {
                int remaining = length - firstNonZero;
                coefficients = new int[remaining];
                System.arraycopy(received, firstNonZero, coefficients, 0, remaining);
            }
        }
        int[] syndromeCoefficients = new int[twoS];
        boolean noError = true;
        GaloisField field = (GaloisField) this.payload;
        for (int i = 0; i < twoS; i++) {
            int point = field.expTable[field.generatorBase + i];
            int evaluation;
            if (point == 0) {
                evaluation = coefficients[coefficients.length - 1];
            } else if (point == 1) {
                evaluation = 0;
                for (int coefficient : coefficients) {
                    GaloisField defaultField = GaloisField.DEFAULT_FIELD;
                    evaluation ^= coefficient;
                }
            } else {
                evaluation = coefficients[0];
                for (int j = 1; j < coefficients.length; j++) {
                    evaluation = field.multiply(point, evaluation) ^ coefficients[j];
                }
            }
            syndromeCoefficients[(twoS - 1) - i] = evaluation;
            if (evaluation != 0) {
                noError = false;
            }
        }
        if (noError) {
            return;
        }
        OpfParser r = new OpfParser(field, syndromeCoefficients);
        if (twoS < 0) {
            throw new IllegalArgumentException();
        }
        int[] monomialCoefficients = new int[twoS + 1];
        monomialCoefficients[0] = 1;
        OpfParser rLast = new OpfParser(field, monomialCoefficients);
        if (rLast.getDegree() >= r.getDegree()) {
            OpfParser temp = rLast;
            rLast = r;
            r = temp;
        }
        OpfParser zero = field.zero;
        OpfParser t = field.one;
        OpfParser tLast = zero;
        // Extended Euclidean algorithm
        while (true) {
            OpfParser temp = rLast;
            rLast = r;
            r = temp;
            if (r.getDegree() < twoS / 2) {
                break;
            }
            if (r.isZero()) {
                throw new ReedSolomonException("r_{i-1} was zero");
            }
            int leadingTermInverse = field.inverse(r.getCoefficient(r.getDegree()));
            OpfParser q = zero;
            OpfParser term;
            for (; rLast.getDegree() >= r.getDegree() && !rLast.isZero(); rLast = rLast.addOrSubtract(term)) {
                int degreeDiff = rLast.getDegree() - r.getDegree();
                int scale = field.multiply(rLast.getCoefficient(rLast.getDegree()), leadingTermInverse);
                if (degreeDiff < 0) {
                    throw new IllegalArgumentException();
                }
                OpfParser monomial;
                if (scale == 0) {
                    monomial = zero;
                } else {
                    int[] monomialTerm = new int[degreeDiff + 1];
                    monomialTerm[0] = scale;
                    monomial = new OpfParser(field, monomialTerm);
                }
                q = q.addOrSubtract(monomial);
                if (degreeDiff < 0) {
                    throw new IllegalArgumentException();
                }
                GaloisField rField = (GaloisField) r.source;
                if (scale == 0) {
                    term = rField.zero;
                } else {
                    int[] rCoefficients = (int[]) r.values;
                    int rLength = rCoefficients.length;
                    int[] scaled = new int[degreeDiff + rLength];
                    for (int k = 0; k < rLength; k++) {
                        scaled[k] = rField.multiply(rCoefficients[k], scale);
                    }
                    term = new OpfParser(rField, scaled);
                }
            }
            GaloisField tField = (GaloisField) t.source;
            GaloisField qField = (GaloisField) q.source;
            if (!qField.equals(tField)) {
                throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
            }
            OpfParser product;
            if (!q.isZero() && !t.isZero()) {
                int[] qCoefficients = (int[]) q.values;
                int qLength = qCoefficients.length;
                int[] tCoefficients = (int[]) t.values;
                int tLength = tCoefficients.length;
                int[] productCoefficients = new int[(qLength + tLength) - 1];
                for (int i = 0; i < qLength; i++) {
                    int qCoefficient = qCoefficients[i];
                    for (int j = 0; j < tLength; j++) {
                        productCoefficients[i + j] ^= qField.multiply(qCoefficient, tCoefficients[j]);
                    }
                }
                product = new OpfParser(qField, productCoefficients);
            } else {
                product = qField.zero;
            }
            OpfParser newT = product.addOrSubtract(tLast);
            if (rLast.getDegree() >= r.getDegree()) {
                throw new IllegalStateException("Division algorithm failed to reduce polynomial?");
            }
            tLast = t;
            t = newT;
        }
        int sigmaTildeAtZero = t.getCoefficient(0);
        if (sigmaTildeAtZero == 0) {
            throw new ReedSolomonException("sigmaTilde(0) was zero");
        }
        OpfParser[] sigmaOmega = new OpfParser[2];
        int inverse = field.inverse(sigmaTildeAtZero);
        sigmaOmega[0] = t.multiply(inverse);
        sigmaOmega[1] = r.multiply(inverse);
        OpfParser sigma = sigmaOmega[0];
        OpfParser omega = sigmaOmega[1];
        int numErrors = sigma.getDegree();
        int[] errorLocations;
        if (numErrors == 1) {
            errorLocations = new int[]{sigma.getCoefficient(1)};
        } else {
            errorLocations = new int[numErrors];
            int found = 0;
            for (int i = 1; i < field.size && found < numErrors; i++) {
                if (sigma.evaluateAt(i) == 0) {
                    errorLocations[found] = field.inverse(i);
                    found++;
                }
            }
            if (found != numErrors) {
                throw new ReedSolomonException("Error locator degree does not match number of roots");
            }
        }
        int errorCount = errorLocations.length;
        int[] errorMagnitudes = new int[errorCount];
        for (int i = 0; i < errorCount; i++) {
            int locationInverse = field.inverse(errorLocations[i]);
            int denominator = 1;
            for (int j = 0; j < errorCount; j++) {
                if (i != j) {
                    int locationTerm = field.multiply(errorLocations[j], locationInverse);
                    denominator = field.multiply(denominator, (locationTerm & 1) == 0 ? locationTerm | 1 : locationTerm & ~1);
                }
            }
            int magnitude = errorMagnitudes[i] = field.multiply(omega.evaluateAt(locationInverse), field.inverse(denominator));
            if (field.generatorBase != 0) {
                errorMagnitudes[i] = field.multiply(magnitude, locationInverse);
            }
        }
        for (int i = 0; i < errorLocations.length; i++) {
            int lastIndex = received.length - 1;
            int location = errorLocations[i];
            if (location == 0) {
                throw new IllegalArgumentException();
            }
            int position = lastIndex - field.logTable[location];
            if (position < 0) {
                throw new ReedSolomonException("Bad error location");
            }
            received[position] ^= errorMagnitudes[i];
        }
    }

    @Override
    public short readUnsignedByte() throws IOException {
        int read = ((InputStream) this.payload).read();
        if (read == -1) {
            throw new EndOfStreamException();
        }
        return (short) read;
    }

    @Override
    public void onResult(ScanResult result) {
        ((CaptureController) this.payload).scannerView.barcodeView.pause();
        BeepManager beepManager = ((CaptureController) this.payload).beepManager;
        synchronized (beepManager) {
            if (beepManager.enabled) {
                beepManager.playBeep();
            }
        }
        ((CaptureController) this.payload).handler.post(new TaggedRunnable(this, result, 2));
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return readUnsignedByte() << 8 | readUnsignedByte();
    }

    @Override
    public Object get() {
        return this.payload;
    }

    @Override
    public void onItems(List list) {
    }

    @Override
    public int read(int count, byte[] buffer) throws IOException {
        int total = 0;
        int read = 0;
        for (; total < count; total += read) {
            read = ((InputStream) this.payload).read(buffer, total, count - total);
            if (read == -1) {
                break;
            }
        }
        if (total == 0 && read == -1) {
            throw new EndOfStreamException();
        }
        return total;
    }

    @Override
    public void onSynced(PageRecordResult pageRecordResult) {
        if (pageRecordResult != null) {
            ClickDispatcher clickDispatcher = (ClickDispatcher) this.payload;
            BaseActivity activity = (StoreZalneTorActivity) clickDispatcher.target;
            int currentMode = StoreZalneTorActivity.currentMode;
            LoadingIndicator loadingIndicator = activity.loadingIndicator;
            if (loadingIndicator != null) {
                loadingIndicator.hide();
                new AlertDialog.Builder((StoreZalneTorActivity) clickDispatcher.target).setMessage(((StoreZalneTorActivity) clickDispatcher.target).getString(2131755720)).setPositiveButton(2131755258, null).show();
            }
        }
    }

    @Override
    public Object construct() {
        switch (this.kind) {
            case 11:
                Constructor constructor = (Constructor) this.payload;
                try {
                    return constructor.newInstance(null);
                } catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke " + constructor + " with no args", e);
                } catch (InvocationTargetException e2) {
                    throw new RuntimeException("Failed to invoke " + constructor + " with no args", e2.getTargetException());
                } catch (IllegalAccessException e3) {
                    throw new AssertionError(e3);
                }
            default:
                Type type = (Type) this.payload;
                if (!(type instanceof ParameterizedType)) {
                    throw new JsonTypeException("Invalid EnumSet type: " + type.toString());
                }
                Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (elementType instanceof Class) {
                    return EnumSet.noneOf((Class) elementType);
                }
                throw new JsonTypeException("Invalid EnumSet type: " + type.toString());
        }
    }

    @Override
    public boolean encode(Object data, File file, EncodeOptions options) {
        InputStream inputStream = (InputStream) data;
        ArrayPool arrayPool = (ArrayPool) this.payload;
        byte[] buffer = (byte[]) arrayPool.get(byte[].class, 65536);
        boolean success = false;
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.close();
            success = true;
        } catch (IOException e) {
            if (Log.isLoggable(com.bumptech.glide.e_2.c(76, ""), 3)) {
                com.bumptech.glide.e_2.c(3, "");
                com.bumptech.glide.e_2.c(6, "");
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e2) {
                }
            }
            arrayPool.put(buffer);
        }
        return success;
    }

    @Override
    public void onFinish() {
        switch (this.kind) {
            case 3:
                ((CollectionMenuDialog) this.payload).dismiss();
                return;
            case 4:
                ((ItemMenuDialog) this.payload).dismiss();
                return;
            default:
                ((StoreListDialog) this.payload).dismiss();
                return;
        }
    }

    public void notifyPreviewFailed() {
        synchronized (((DecodeWorker) this.payload).lock) {
            DecodeWorker decodeWorker = (DecodeWorker) this.payload;
            if (decodeWorker.running) {
                decodeWorker.resultHandler.obtainMessage(R.id.zxing_preview_failed).sendToTarget();
            }
        }
    }

    @Override
    public long skip(long total) throws IOException {
        if (total < 0L) {
            return 0L;
        }
        long remaining = total;
        while (remaining > 0L) {
            InputStream inputStream = (InputStream) this.payload;
            long skipped = inputStream.skip(remaining);
            if (skipped > 0L) {
                remaining -= skipped;
                continue;
            }
            if (inputStream.read() == -1) {
                break;
            }
            remaining -= 1L;
        }
        return total - remaining;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 23:
                String description = super.toString();
                StringBuilder sb = new StringBuilder();
                StringUtils.appendParts(sb, description, "", 25);
                sb.append((DrawableNode) this.payload);
                sb.append("}");
                return sb.toString();
            case 24:
                String description2 = super.toString();
                StringBuilder sb2 = new StringBuilder();
                StringUtils.appendParts(sb2, description2, "", 217);
                sb2.append((DrawablePart) this.payload);
                sb2.append("}");
                return sb2.toString();
            default:
                return super.toString();
        }
    }

    public TaggedDelegate(int[] values, int count) {
        this.kind = 7;
        this.payload = new int[count];
        for (int i = 0; i < count; i++) {
            ((int[]) this.payload)[i] = values[i];
        }
    }

    public TaggedDelegate(com.bumptech.glide.g_2 source) {
        this.kind = 9;
        this.payload = Collections.unmodifiableMap(new HashMap(source.a));
    }

    public TaggedDelegate(int kind) {
        this.kind = kind;
        switch (kind) {
            case 5:
                return;
            case 17:
                this.payload = new Credentials(7);
                return;
            case 18:
                this.payload = new ModelCache(500L);
                return;
            case 20:
                this.payload = new TaggedDelegate(18);
                return;
            default:
                this.payload = DelegateDefaults.DEFAULT;
                return;
        }
    }
}
