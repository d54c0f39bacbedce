package app.decode;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.bumptech.glide.e_2;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ralrelix.domain.PageRecordResult;
import com.ralrelix.domain.Label;

import encode.EncodeMode;
import encode.LoadOptions;
import encode.NameComparator;

import resource.ResourceHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import model.DataLoader;
import model.LoaderFactory;
import model.LoaderRegistry;
import model.RemoteUrl;
import model.UrlStreamLoader;

import media.ByteBufferDataSource;
import media.RetrieverInitializer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import manager.BitmapReceiver;
import manager.Clearable;
import manager.LifecycleCallback;
import app.lifecycle.LifecycleManager;

import drawable.AnimatedDrawable;
import reader.PageRecordCallback;
import transition.BitmapTransition;
import util.BufferUtils;

public final class MetadataDecoder implements LoaderFactory, RetrieverInitializer, NameComparator, OnCompleteListener, LifecycleManager, Clearable, BitmapReceiver, PageRecordCallback {
    public static MetadataDecoder instance;
    public final int sourceKind;

    public MetadataDecoder(int sourceKind) {
        this.sourceKind = sourceKind;
    }

    // sourceKind selects how the data source object is interpreted
    public void applyDataSource(MediaMetadataRetriever retriever, Object dataSource) {
        switch (sourceKind) {
            case 4:
                AssetFileDescriptor descriptor = (AssetFileDescriptor) dataSource;
                retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                break;
            case 5:
                ByteBuffer buffer = (ByteBuffer) dataSource;
                retriever.setDataSource(new ByteBufferDataSource(buffer));
                break;
            default:
                retriever.setDataSource(((ParcelFileDescriptor) dataSource).getFileDescriptor());
                break;
        }
    }

    public ArrayList findManifestItems(Document doc, String src) {
        ArrayList<Label> relevantItems = new ArrayList<>();
        NodeList items = doc.getElementsByTagName("manifest");
        if(items == null) {
            return null;
        } else {
            Label label = null;
            for(int i = 0; i < items.getLength(); i++) {
                Element elem = (Element) items.item(i);
                if(elem == null) {
                    return null;
                } else {
                    NodeList child = elem.getChildNodes();
                    for(int j = child.getLength() -1; j >= 0; j--) {
                        Node content = child.item(j);
                        if(!content.getNodeName().equals("#text")&& content.getNodeName() != null){
                            if(content.getAttributes() != null &&
                                    content.getAttributes().getNamedItem("").getNodeValue().indexOf(src) == 0) {
                                if(content.getFirstChild() != null) {
                                    content.getFirstChild().getNodeValue();
                                }
                                if(content.getAttributes().getNamedItem("media-type").getNodeValue().indexOf("x-url") < 0) {
                                    String label2 = content.getAttributes().getNamedItem("href").getNodeValue();
                                    label2 = "" + label2;
                                    label = new Label();
                                    label.label = label2;
                                }
                                content.getAttributes().getNamedItem("").getNodeValue();
                                label.getClass();
                                relevantItems.add(label);
                            }
                        }
                    }
                }
            }
            return relevantItems;
        }
    }

    @Override
    public void removeListener(LifecycleCallback callback) { }

    @Override
    public void addListener(LifecycleCallback callback) {
        callback.onStart();
    }

    @Override
    public void onBitmapReady(Bitmap bitmap, BitmapTransition transition) {}

    @Override
    public EncodeMode getEncodeMode(LoadOptions options) {
        EncodeMode result = EncodeMode.SOURCE;
        return result;
    }

    @Override
    public void clear() {}

    @Override
    public DataLoader create(LoaderRegistry registry) {
        UrlStreamLoader fileDecoder = new UrlStreamLoader(registry.build(RemoteUrl.class, InputStream.class), 1);
        return fileDecoder;
    }

    @Override
    public boolean encode(Object data, File file, LoadOptions options) {
        boolean written = false;
        AnimatedDrawable animated = (AnimatedDrawable) ((ResourceHolder) data).get();
        try {
            ByteBuffer rawData = animated.state.frameLoader.decoder.rawData;
            BufferUtils.writeToFile(rawData.asReadOnlyBuffer(), file);
            return true;
        } catch (IOException e) {
            if (Log.isLoggable(e_2.c(105, ""), 5)) {
                e_2.c(68, "");
                e_2.c(4, "");
            }
            return written;
        }
    }

    @Override
    public void onPageRecord(PageRecordResult result) {}

    @Override
    public void onComplete(Task task) { }
}
