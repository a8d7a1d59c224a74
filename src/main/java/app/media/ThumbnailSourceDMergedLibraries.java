/*
 * One class answering many unrelated interfaces, each method standing alone. The methods turn a
 * list and a long into parcel bytes, fill TimeReference once, and pair two UDP channels on
 * adjacent ports. Others build a SupportDatabase from a configuration, hand out single-thread
 * executors, test for MarkedText, keep a card's background and shadow padding in step, and parse
 * the first line of a stream. The class has no fields, and the only shared state is the static
 * TimeReference used by initialize. onResult, start and endTracks do nothing, and cancel,
 * setSeekInfo and track always throw UnsupportedOperationException.
 */
package app.media;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import androidx.cardview.widget.CardView;
import androidx.compose.ui.text.font.B_2;
import androidx.media3.datasource.UdpDataSource;
import com.google.common.collect.ImmutableList;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import app.injection.ScopedProvider;
import auth.LogonStrategy;
import bundling.BundleMapper;
import cardhost.CardHost;
import cardview.RoundedBackground;
import cardview.ShadowMath;
import concurrent.ExecutorWrapper;
import datachannel.DataChannel;
import datachannel.DataChannelFactory;
import datachannel.UdpDataChannel;
import datasource.DataRequest;
import datasource.SourceInputStream;
import db.support.OpenHelperFactory;
import db.support.SupportConfiguration;
import db.support.SupportDatabase;
import extractor.OutputSink;
import extractor.SeekInfo;
import extractor.TrackSink;
import hooks.LifecycleHook;
import hooks.ResultHook;
import media.util.TextUtil;
import net.RequestFactory;
import text.MarkedText;
import timing.TimeReference;
import ui.card.CardPaddingHandler;

/**
 * Library interface implementations that R8 merged into ThumbnailSourceD, moved here unchanged from
 * ThumbnailSourceD.java; not built (build-excluded.txt, copy of served libraries): media3 CueEncoder
 * (marshalItems), media3-rtsp UdpDataSourceRtpDataChannelFactory (createDataChannel), media3
 * ExtractorOutput placeholder (setSeekInfo/endTracks/track), media3-dash XsDateTimeParser (parse),
 * sqlite-framework FrameworkSQLiteOpenHelperFactory (create), cardview CardViewApi21Impl padding
 * (setPadding), and further unidentified library hooks (initialize, onResult, cancel, start, get,
 * isMarkedText).
 */
public class ThumbnailSourceDMergedLibraries implements LifecycleHook, ScopedProvider, DataChannelFactory, ResultHook, OutputSink, B_2, OpenHelperFactory, CardPaddingHandler {

    /**
     * Each item becomes a Bundle through BundleMapper; the list is stored under "c" and the value
     * under "d". The bundle is written to a Parcel whose bytes are returned. The Parcel is
     * recycled only after marshall() has copied its contents.
     */
    public static byte[] marshalItems(long value, ImmutableList list) {
        // A fresh BundleMapper is built on every call, and each item it maps must come back as a
        // Bundle or the cast throws ClassCastException.
        BundleMapper mapper = new BundleMapper(26);
        // Sized to the list so it never grows; an empty list still yields a bundle with an empty
        // "c" list.
        ArrayList bundles = new ArrayList<>(list.size());
        int size = list.size();
        int i = 0;
        while(i < size) {
            Object item = list.get(i);
            i++;
            // Items are mapped in list order, so the i-th bundle in "c" belongs to the i-th list
            // item.
            bundles.add((Bundle) mapper.apply(item));
        }
        // The bundle holds exactly two keys, "c" for the mapped list and "d" for value, and
        // whoever reads the bytes back must use the same keys and types.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("c", bundles);
        bundle.putLong("d", value);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /**
     * The outer lock is held throughout, so load() runs at most once. valueLock is released during
     * load(), so code holding only valueLock is not blocked by a slow load.
     */
    @Override
    public void initialize() {
        synchronized(TimeReference.lock) {
            // initialized and offset are both written in one valueLock block, offset first, so
            // code holding valueLock that sees initialized true also sees the loaded offset.
            Object valueLock = TimeReference.valueLock;
            synchronized(valueLock) {
                // A repeat call returns before loading again.
                if(TimeReference.initialized) {
                    return;
                }
            }
            // If load throws, initialized stays false and the next call tries again.
            long time = TimeReference.load();
            synchronized(valueLock) {
                SystemClock.elapsedRealtime();
                TimeReference.offset = time;
                TimeReference.initialized = true;
            }
        }
    }

    @Override
    public void onResult(int code, Serializable data) {
    }

    /**
     * Opens two UDP channels on adjacent ports forming an even/odd pair. If the first gets 5000
     * the second takes 5001 and the first is returned; if it gets 5001 the second takes 5000 and
     * is returned.
     */
    @Override
    public DataChannel createDataChannel(int id) throws UdpDataSource.UdpDataSourceException {
        UdpDataChannel firstChannel = new UdpDataChannel();
        UdpDataChannel secondChannel = new UdpDataChannel();
        // The parity of the first channel's port decides both the second port and which of the two
        // channels is returned.
        boolean evenPort = false;
        try {
            DataRequest firstRequest = RequestFactory.forPort(0);
            firstChannel.dataSource.open(firstRequest);
            int port = firstChannel.getPort();
            if(port % 2 == 0) {
                evenPort = true;
            }
            DataRequest secondRequest = RequestFactory.forPort(evenPort ? port + 1 : port - 1);
            secondChannel.dataSource.open(secondRequest);
            // The channel on the even port is returned, paired with the other one
            if(evenPort) {
                // Only the returned channel gets a peer link; the other's peer is not set here.
                firstChannel.peer = secondChannel;
                return firstChannel;
            }
            secondChannel.peer = firstChannel;
            return secondChannel;
        }
        catch(IOException e) {
            // Both channels are closed on failure before rethrowing, so a half-open pair never
            // leaks.
            LogonStrategy.closeQuietly(firstChannel);
            LogonStrategy.closeQuietly(secondChannel);
            throw e;
        }
    }

    @Override
    public SupportDatabase create(SupportConfiguration configuration) {
        // All five configuration values are passed straight through, and every call builds a new
        // instance.
        return new androidx.sqlite.db.framework.g_2(configuration.context, configuration.name, configuration.callback, configuration.useNoBackupDirectory, configuration.allowDataLossOnRecovery);
    }

    /**
     * Unsupported here; any call throws.
     */
    @Override
    public void cancel() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void start() {
    }

    /**
     * Each call creates a new single-thread executor, so repeated calls start separate threads.
     */
    @Override
    public Object get() {
        return new ExecutorWrapper(Executors.newSingleThreadExecutor(), 1);
    }

    public boolean isMarkedText(CharSequence sequence) {
        // A pure type test: plain strings, other CharSequence types and null all give false.
        return sequence instanceof MarkedText;
    }

    /**
     * The background is updated and invalidated only when padding or a card flag changed, which
     * avoids redundant redraws.
     */
    public void setPadding(CardHost host, float padding) {
        // Both casts expect the host to hold a RoundedBackground and a CardView; any other type
        // throws ClassCastException.
        RoundedBackground background = (RoundedBackground) (Drawable) host.background;
        CardView cardView = (CardView) host.cardView;
        boolean useCompatPadding = cardView.getUseCompatPadding();
        boolean preventCornerOverlap = cardView.getPreventCornerOverlap();
        if(padding != background.padding || background.useCompatPadding != useCompatPadding || background.preventCornerOverlap != preventCornerOverlap) {
            background.padding = padding;
            background.useCompatPadding = useCompatPadding;
            background.preventCornerOverlap = preventCornerOverlap;
            background.updateBounds(null);
            background.invalidateSelf();
        }
        // Without compat padding the shadow padding is forced to zero.
        if(!cardView.getUseCompatPadding()) {
            host.setShadowPadding(0, 0, 0, 0);
            return;
        }
        // The background is read again after the update above, so the shadow padding uses the
        // padding just stored.
        RoundedBackground current = (RoundedBackground) (Drawable) host.background;
        float currentPadding = current.padding;
        float radius = current.radius;
        // Rounded up so fractional shadow padding is never cut off; for example, 3.2 becomes 4.
        int horizontal = (int) Math.ceil(ShadowMath.horizontalPadding(currentPadding, radius, cardView.getPreventCornerOverlap()));
        int vertical = (int) Math.ceil(ShadowMath.verticalPadding(currentPadding, radius, cardView.getPreventCornerOverlap()));
        host.setShadowPadding(horizontal, vertical, horizontal, vertical);
    }

    @Override
    public void setSeekInfo(SeekInfo seekInfo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void endTracks() {
    }

    @Override
    public TrackSink track(int id, int kind) {
        throw new UnsupportedOperationException();
    }

    /**
     * Only the first line is read and passed to TextUtil.parseValue; an empty stream makes
     * readLine return null.
     */
    @Override
    public Object parse(Uri uri, SourceInputStream inputStream) throws IOException {
        // The reader decodes with the platform default charset, which is UTF-8 on Android.
        return TextUtil.parseValue(new BufferedReader(new InputStreamReader(inputStream)).readLine());
    }
}
