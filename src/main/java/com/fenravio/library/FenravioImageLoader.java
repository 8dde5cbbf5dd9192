package com.fenravio.library;

import android.content.Context;
import android.widget.ImageView;

import com.fenravio.library.api.model.Pack;
import com.fenravio.library.api.model.Sticker;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Main class for images loading
 */
public class FenravioImageLoader {

    private static FenravioImageLoader instance;
    private ImageLoader imageLoader;
    private final DisplayImageOptions options;

    FenravioImageLoader(Context context) {
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .diskCacheFileCount(10000).diskCacheFileNameGenerator(new FileNameGenerator() {
                    @Override
                    public String generate(String s) {
                        return s.replaceAll("https?://[^/]+/", "").replace("/", "-");
                    }
                }).build();
        imageLoader.init(configuration);


        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
    }

    static void init(Context context) {
        instance = new FenravioImageLoader(context);
    }

    public static FenravioImageLoader get() {
        return instance;
    }

    /**
     * Preload a sticker (it will start downloading it so it is cached)
     * @param sticker:           sticker to download
     * @param size:              the size of the sticker that will be downloaded
     */
    public void fetchStickers(Sticker sticker, StickerSize size) {

        if (sticker != null && size != null) {
            switch (size) {
                case SMALL:
                    imageLoader.loadImage(sticker.images.sizes.small, options, null);
                    break;
                case MEDIUM:
                    imageLoader.loadImage(sticker.images.sizes.medium, options, null);
                    break;
                case LARGE:
                    imageLoader.loadImage(sticker.images.sizes.large, options, null);
                    break;
            }

        }
    }

    /**
     * Fetches sticker and inserts into an span target
     * @param sticker sticker to download
     * @param stickerSize size to download
     * @param spanTarget target where to insert loaded image
     */
    public void fetchInto(StickerTag sticker, StickerSize stickerSize, SpanTarget spanTarget) {
        String stickerUrl = sticker.getStickerUrl(stickerSize);
        imageLoader.loadImage(stickerUrl, options, spanTarget);
    }

    /**
     * Loads a sticker into an ImageView
     * @param sticker sticker to load
     * @param size: size of the sticker that will be used
     * @param imageview: imageview where image will be loaded
     */
    public void load(Sticker sticker, StickerSize size, ImageView imageview) {
        String imageUrl = sticker.getImageUrl(size);
        imageLoader.displayImage(imageUrl, imageview, options);
    }

    /**
     * Loads pack icon into an ImageView element
     * @param pack pack
     * @param icon imageview to load icon
     * @param stickerSize size of the sticker to download
     */
    public void loadPackImage(Pack pack, ImageView icon, StickerSize stickerSize) {
        imageLoader.displayImage(pack.logo.getLogo(stickerSize), icon, options);
    }
}
