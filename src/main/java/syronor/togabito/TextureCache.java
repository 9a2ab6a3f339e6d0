/*
 * Static store of textures for a GL scene. getInstance sets the Context used to open assets and
 * recreates all containers. init supplies the GL10 and the SceneView whose queueEvent receives the
 * text-drawing jobs, so getInstance must run before images load and init before text is drawn.
 * Images, text textures and tile sets each have their own cache: images are capped at 20 and text
 * at 300, evicted by the order kept in a key list. Tile sets are held through soft references and
 * loaded again once collected. reset empties the texture list and every cache together.
 */
package syronor.togabito;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * テクスチャのロードと保持を行うクラス。<br>
 * 現時点では画像のリサイズ機能はない。
 * 
 */
public final class TextureCache {
    private static TextureCache         instance      = null;
    /**
     * Set by the constructor; loadImageWithExtension and loadBitmap return null while it is null.
     */
    private static Context              context;
    /**
     * Set by init; drawText and drawWrappedText queue their jobs on it, and every Texture built
     * here receives it.
     */
    private static SceneView             renderer;
    private static GL10                 gl;
    /**
     * Filled only by addTexture and emptied by reset; getTextures hands out this same list.
     */
    private static CopyOnWriteArrayList textures      = new CopyOnWriteArrayList();
    /**
     * Keyed by image name; the access-order flag does not drive eviction, which follows imageKeys
     * instead.
     */
    private static LinkedHashMap        imageCache    = new LinkedHashMap(16, 0.75f, true);
    /**
     * Keyed by "fontSize:text" and capped at 300 entries, with textKeys holding the order of use.
     */
    private static LinkedHashMap        textCache     = new LinkedHashMap(16, 0.75f, true);
    /**
     * Maps a tile image name to a SoftReference to its Texture array.
     */
    private static LinkedHashMap        tileCache     = new LinkedHashMap(16, 0.75f, true);
    /**
     * Text keys from least to most recently used.
     */
    private static LinkedList           textKeys      = new LinkedList();
    /**
     * Image names in the order they were cached, oldest first.
     */
    private static LinkedList           imageKeys     = new LinkedList();

    /**
     * コンストラクタ。
     * 
     * @param context Context
     */
    private TextureCache(Context context) {
        TextureCache.context = context;
    }

    /**
     * GLコンテキストを返す。
     * 
     * @return GLコンテキスト
     */
    public static synchronized GL10 getGL() {
        return gl;
    }

    /**
     * TextureCacheのインスタンスを取得する。
     * 
     * @param context Context
     * @return TextureCacheのインスタンス
     */
    public static synchronized TextureCache getInstance(Context context) {
        // Only the first call builds the instance; it also replaces every container, dropping
        // anything added before, and later calls return the same object even when given another
        // Context.
        if (TextureCache.instance == null) {
            try {
                TextureCache.instance = new TextureCache(context);
                textures = new CopyOnWriteArrayList();
                imageCache = new LinkedHashMap(16, 0.75f, true);
                imageKeys = new LinkedList();
                textCache = new LinkedHashMap(16, 0.75f, true);
                textKeys = new LinkedList();
                tileCache = new LinkedHashMap(16, 0.75f, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return TextureCache.instance;
        } else {
            return TextureCache.instance;
        }
    }

    /**
     * テキストからスプライトを生成する。<br>
     * 生成したスプライトはテクスチャとしてキャッシュされる。
     * 
     * @param x X座標
     * @param y Y座標
     * @param z Z座標
     * @param text 表示する文字列
     * @param fontSize フォントのサイズ
     * @param color 文字列の色
     * @return Spriteインスタンス
     */
     public static synchronized Sprite drawText(double x, double y,
     int z, String text, int fontSize, int color) {
     // Textures are cached by the text and its size; color is not part of the key.
     TextTexture t;
     // e.g. size 24 and "OK" give the key "24:OK".
     String key = fontSize + ":" + text;
     Paint paint = new Paint();
     String[] t_ = { text };
     // Glyphs are drawn in white so that the sprite tint set at the end gives the requested color,
     // which lets one cached texture serve every color.
     paint.setColor(0xFFFFFFFF);
     paint.setTextSize(fontSize);
     paint.setAntiAlias(true);
     Paint.FontMetrics metrics = paint.getFontMetrics();
     // A hit moves the key to the end of textKeys, so the front always holds the least recently
     // used key.
     if (textCache.containsKey(key)) {
     t = (TextTexture) textCache.get(key);
     // 使用したキーを末尾へ移す
     textKeys.add((String) textKeys.remove(textKeys.indexOf(key)));
     } else {
     t = new TextTexture();
     t.paint = paint;
     // A miss creates an empty TextTexture and queues a TextTextureRenderer with the line, its
     // measured width, the line height and the paint.
     renderer.queueEvent(new TextTextureRenderer(Objects.requireNonNull(t), t_,
     (int) paint.measureText(t_[0]),
     (int) (metrics.bottom - metrics.top),
     paint, null));
     textCache.put(key, t);
     textKeys.add(key);
     // The 301st distinct key evicts the key at the front of textKeys, which is the one used
     // longest ago.
     if (textCache.size() > 300) {
     textCache.remove(textKeys.removeFirst());
     }
     }
     // Font ascent is negative, so y moves up from the given baseline to the top of the text.
     y += metrics.ascent;
     Sprite sprite = new Sprite(x, y, t, z);
     sprite.width = (int) paint.measureText(t_[0]);
     sprite.height = (int) (metrics.bottom - metrics.top);
     // color is read as 0xRRGGBB with alpha ignored, e.g. 0xFF8000 gives red 1.0, green about 0.5
     // and blue 0.
     sprite.setColor(((color >> 16) & 0xFF) / 255f,
     ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f);
     return sprite;
     }

    public static synchronized Sprite drawWrappedText(int x, int y, int z, String text,
            int fontSize, int color, int wrapWidth, int wrapHeight, boolean centering) {
        Paint p = new Paint();
        p.setTextSize(fontSize);
        p.setColor(color);
        p.setAntiAlias(true);
        // e.g. "ab@ncd" gives the paragraphs "ab" and "cd".
        List list = Arrays.asList(text.split("@n"));
        ArrayList strings = new ArrayList();

        for (Iterator i = list.iterator(); i.hasNext();) {
            String disp = (String) i.next();

            int start = 0;

            // 幅に収まる文字数ごとに行を分割する
            do {
                // Measured from start, and at least one character, so every pass moves on.
                int breakCount = Math.max(1, p.breakText(disp, start, disp.length(), true, wrapWidth, null));

                // An empty paragraph gets breakCount 1 here, which is clamped to 0, so it adds one
                // empty line and the loop ends.
                if ((start + breakCount) > (disp.length())) {
                    breakCount = disp.length() - start;
                }

                strings.add(disp.substring(start, start + breakCount));
                start += breakCount;
            } while (start < disp.length());
        }

        Paint.FontMetrics f = p.getFontMetrics();
        float width = 0;
        // Every line takes the full font height, e.g. 3 lines at 30 px give 90.
        float height = (f.bottom - f.top) * strings.size();

        for (Iterator i = strings.iterator(); i.hasNext();) {
            float next = p.measureText((String) i.next());

            if (width < next) {
                width = next;
            }
        }

        ArrayList centeringBuff = null;

        // Offsets are computed when centering is asked for, and for a single line even without it;
        // otherwise null is passed on. For example, width 200 and a 150 px line give a left offset
        // of 25.
        if (centering || (strings.size() == 1)) {

            centeringBuff = new ArrayList();

            for (Iterator i = strings.iterator(); i.hasNext();) {
                String next = (String) i.next();
                float left = (width - p.measureText(next)) / 2;
                centeringBuff.add(new Float(left));
            }
        }

        TextTexture t = new TextTexture();
        renderer.queueEvent(new TextTextureRenderer(Objects.requireNonNull(t),
                (String[]) strings.toArray(new String[0]), (int) width, (int) height,
                p, centeringBuff));

        // The block is centred in the wrap box, e.g. x 10, wrapWidth 300 and width 200 give 60;
        // text wider than the box starts left of x.
        Sprite s = new Sprite((int) (x + ((wrapWidth - width) / 2.0)), (int) (y + ((wrapHeight - height) / 2.0)),
                t, z);
        s.width = (int) width;
        s.height = (int) height;

        return s;
    }

    /**
     * テクスチャをロードする。<br>
     * ロードしたものはキャッシュされる。
     * 
     * @param name 読み込む画像の名前。「.png」は省略すること。
     * @return ロードしたテクスチャ
     */
    public static Texture loadImage(String name) {
        return loadImageWithExtension(name, "png");
    }

    /**
     * テクスチャをロードする。<br>
     * ロードしたものはキャッシュされる。
     * 
     * @param name 読み込む画像の名前。「.」以降は省略すること。
     * @param extension 拡張子
     * @return ロードしたテクスチャ
     */
    public static synchronized Texture loadImageWithExtension(String name, String extension) {
        if (context == null) {
            Log.e("Resource", "初期化されてない場合は画像を読み込めません");
            return null;
        }
        
        // A hit returns the same Texture object every time; a key whose value is null counts as a
        // miss.
        if (imageCache.containsKey(name) && (imageCache.get(name) != null)) {
            Texture t = (Texture) imageCache.get(name);
            return t;
        } else {
            AssetManager am = context.getAssets();
            Bitmap b = null;
            Texture t = null;

            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPurgeable = true;
                // Assets are opened as name, ".", extension, e.g. "title" with "png" opens
                // "title.png".
                InputStream img = am.open(name + "." + extension);
                b = BitmapFactory.decodeStream(img, new Rect(), opt);
                img.close();
                t = new Texture(b, TextureCache.renderer);
                // Only textures with a side under 512 are cached; one at least 512 on both sides
                // is built afresh on each call.
                if (t.textureWidth < 512 || t.textureHeight < 512) {
                    imageCache.put(name, t);
                    imageKeys.add(name);
                }

                // 20件を超えたら最も古いものを削除する
                if (imageCache.size() > 20) {
                    // imageKeys holds insertion order, so the earliest cached image goes even if
                    // it was used just now.
                    imageCache.remove(imageKeys.remove());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Null when an exception comes before the Texture is built; such a failure is not
            // cached.
            return t;
        }
    }

    /**
     * GLコンテキストと描画先を設定する。
     * 
     * @param gl GL10
     * @param renderer 実行環境
     */
    public static synchronized void init(GL10 gl, SceneView renderer) {
        TextureCache.gl = gl;
        TextureCache.renderer = renderer;
    }

    public static void addTexture(Texture t) {
        // The only place entries are added to textures.
        textures.add(t);
    }

    /**
     * ビットマップを分割する。
     * 
     * @param src ソースのビットマップ
     * @param rows 列の数
     * @param columns 行の数
     * @param width 各ビットマップの幅
     * @param height 各ビットマップの高さ
     * @return Bitmapの配列。
     */
    private static Bitmap[] splitBitmap(Bitmap src, int rows, int columns,
            int width, int height) {
        // rows is the tile count across (x) and columns the count down (y); tiles are listed row
        // by row, e.g. with 4 across and 2 down the tile at x 1, y 1 is index 5.
        ArrayList r = new ArrayList();

        try {
            // A single tile is the source bitmap itself, not a copy.
            if (rows <= 1 && columns <= 1) {
                r.add(src);
                return (Bitmap[]) r.toArray(new Bitmap[0]);
            } else {
                for (int y = 0; y < columns; y++) {
                    for (int x = 0; x < rows; x++) {
                        int leftPos = x * width;
                        int topPos = y * height;

                        Bitmap b = Bitmap.createBitmap(src, leftPos, topPos, width, height);

                        r.add(b);
                    }
                }
            }
        } catch (Exception e) {
            // An exception partway through returns the tiles made so far.
            e.printStackTrace();
        }

        return (Bitmap[]) r.toArray(new Bitmap[0]);
    }

    /**
     * タイルに分解し、それぞれをテクスチャとしてロードする。
     * 
     * @param name 読み込む画像の名前
     * @param columnTiles 横方向のタイル数
     * @param rowTiles 縦方向のタイル数
     * @return タイルのテクスチャの配列
     */
    public static synchronized Texture[] loadTiles(String name, int columnTiles,
            int rowTiles) {
        Texture[] t;

        // An empty name gives an empty array without touching the cache.
        if (name.equals("")) {
            t = new Texture[0];

            return t;
        } else {
            // メモリ不足で解放されていた場合はロードし直す
            if ((tileCache.containsKey(name)) && ((SoftReference) tileCache.get(name))
                    .get() != null) {
                t = (Texture[]) ((SoftReference) tileCache.get(name)).get();
            } else {
                Bitmap tileImage = loadBitmap(name, "png");
                // A missing or unreadable image gives empty tiles, as loadImage gives null.
                if (tileImage == null) {
                    return new Texture[columnTiles * rowTiles];
                }
                // Tile size uses integer division, e.g. a 100 px wide image split into 3 across
                // gives 33 px tiles, and the last pixel column is left out.
                Bitmap[] res = splitBitmap(tileImage, columnTiles, rowTiles,
                        tileImage.getWidth() / columnTiles,
                        tileImage.getHeight() / rowTiles);
                // With one tile, splitBitmap hands back the source itself, which must stay.
                if (!Arrays.asList(res).contains(tileImage)) {
                    tileImage.recycle();
                }

                ArrayList rawTiles = (ArrayList) new ArrayList();

                for (Bitmap b : res) {
                    rawTiles.add(new Texture(b, TextureCache.renderer));
                }

                t = (Texture[]) rawTiles.toArray(new Texture[0]);

                // Held softly, so the garbage collector may drop the array under memory pressure
                // and the next call loads it again.
                tileCache.put(name, new SoftReference(t));

                return t;
            }
        }

        // Reached only after a cache hit, since every loading path returns above.
        return t;
    }

    /**
     * ビットマップをロードするプライベートな補助メソッド。
     * 
     * @param fileName ロードする画像のファイル名
     * @param extension 画像のファイル形式。Androidではpng,jpg,gif,bmpが読み込み可能だが、透過情報をあつかえるのはPNGだけ。
     * @return ロードしたビットマップ。
     */
    private static Bitmap loadBitmap(String fileName, String extension) {

        // Returns null when no Context is set or when opening or decoding fails.
        Bitmap b = null;

        if (context == null) {
            Log.e("Resource", "初期化されてない場合は画像を読み込めません");
            return null;
        }

        AssetManager am = context.getAssets();
        InputStream img;

        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPurgeable = true;
            img = am.open(fileName + "." + extension);
            b = BitmapFactory.decodeStream(img, new Rect(), opt);
            img.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }

    /**
     * キャッシュをリセットする。
     */
    public static synchronized void clearCaches() {
        // Only the caches are emptied; the textures list keeps its entries, unlike reset.
        imageCache.clear();
        imageKeys.clear();
        textCache.clear();
        textKeys.clear();
        tileCache.clear();
    }

    /**
     * The lost GL context took every texture name with it: none is left to delete, and cached
     * textures load again.
     */
    public static synchronized void reset() {
        textures.clear();
        clearCaches();
    }

    /**
     * Returns the live list itself; CopyOnWriteArrayList lets callers iterate while textures are
     * being added.
     */
    public static CopyOnWriteArrayList getTextures() {
        return textures;
    }
}
