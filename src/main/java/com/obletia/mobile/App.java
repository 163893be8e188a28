/*
 * Builds the catalogue of paper sizes, art frames and frame photo groups once, at application
 * start, and exposes it through a static singleton. The data comes from string and typed array
 * resources and from JSON asset files. onCreate fills mPapers first, then mArtFrames, whose frames
 * take their paper by index from mPapers, then mArtFramePhotos. Other classes read these public
 * lists directly through getInstance. Each frame's shapes come from parseShapeJson, which turns an
 * asset's JSON into shapes whose points are offset to the first bounding rectangle of each shape.
 * A static helper writes a Bitmap to a file as PNG or JPEG.
 */
package com.obletia.mobile;

import android.app.Application;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.beardedhen.androidbootstrap.TypefaceProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obletia.mobile.model.ArtFrame;
import com.obletia.mobile.model.ArtFramePhoto;
import com.obletia.mobile.model.BasePaper;
import com.obletia.mobile.model.Point;
import com.obletia.mobile.model.RectF;
import com.obletia.mobile.model.Shape;
import com.obletia.mobile.model.ShapeObj;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class App extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static App mApp;
    /**
     * Fixed at class load as a folder named obletia under the external storage root.
     */
    public static String imageDir = Environment.getExternalStorageDirectory()+"/obletia";

    //所有的画框的路径  和框的windows
    private String[] mFarmeFiles;
    private String[] mFramePhotoTitle;
    private String[] mFrameTitle;
    /**
     * Read by index in parallel with mFarmeFiles, and recycled at the end of initArtFrames, so
     * neither may be read after that.
     */
    private TypedArray mFramePlace;
    private TypedArray mIconPager;
    /**
     * Filled once in onCreate and handed out by reference; ArtFrameFragment reads this same list.
     */
    public ArrayList<ArtFrame> mArtFrames = new ArrayList<ArtFrame>();
    public ArrayList<ArtFramePhoto> mArtFramePhotos = new ArrayList<ArtFramePhoto>();
    public List<BasePaper> mPapers = new ArrayList<BasePaper>();
    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        TypefaceProvider.registerDefaultIconSets();
        // Papers must load first: initArtFrames looks papers up by index through getBasePaper.
        initPapers();
        initArtFrames();
        initArtFramePhotos();
    }

    public static App getInstance() {
        return mApp;
    }

    private void initPapers() {
        String[] papers = getResources().getStringArray(R.array.paperinfos);
        if(papers!=null && papers.length>0) {
            for (int i = 0; i < papers.length; i++) {
                // Each entry is expected as name,width,height. Entries with fewer than three comma
                // parts are skipped, and a non-numeric width or height throws
                // NumberFormatException during startup.
                String[] infos = papers[i].split(",");
                if (infos.length > 2) {
                    String name = infos[0];
                    int width = Integer.valueOf(infos[1]);
                    int height = Integer.valueOf(infos[2]);
                    mPapers.add(new BasePaper(name, width, height));
                }
            }
        }
    }

    public BasePaper getBasePaper(int paperIndex){
        // An out-of-range index, including the -1 default used in initArtFrames, yields null, so a
        // frame can end up with no paper.
        return (mPapers!=null && paperIndex>=0 && paperIndex < mPapers.size())?mPapers.get(paperIndex):null;
    }

    public BasePaper getDefaultPapaer(){
        return (mPapers!=null && mPapers.size()>0)?mPapers.get(0):null;
    }

    private void initArtFramePhotos() {
       // Only the first three titles get photo lists, taken from the metal, wood and interest
       // arrays in that order; any further title gets a group with no photos.
       mFramePhotoTitle = getResources().getStringArray(R.array.framephototitles);
        if(mFramePhotoTitle!=null && mFramePhotoTitle.length>0){
            for(int i=0;i<mFramePhotoTitle.length;i++){
                ArtFramePhoto artFramePhoto = new ArtFramePhoto();
                artFramePhoto.title = mFramePhotoTitle[i];
                String[] files = null;
                if(i==0){
                    files = getResources().getStringArray(R.array.metalfiles);
                }
                if(1==i){
                    files = getResources().getStringArray(R.array.woodfiles);
                }
                if(2==i){
                    files = getResources().getStringArray(R.array.interestfiles);
                }
                if(files!=null){
                    artFramePhoto.mPhotos.addAll(Arrays.asList(files));
                }
                mArtFramePhotos.add(artFramePhoto);
            }
        }

    }

    private void initArtFrames() {
        // Each rectfiles entry is split on commas. Part 0 is the asset path of the frame's shape
        // JSON and part 1 becomes icPart; titles, places and paper indexes are read at the same
        // index i.
        mFarmeFiles = getResources().getStringArray(R.array.rectfiles);
        mFrameTitle = getResources().getStringArray(R.array.farmetitles);
        mFramePlace = getResources().obtainTypedArray(R.array.frameplace);
        mIconPager = getResources().obtainTypedArray(R.array.iconpager);

        if(mFarmeFiles!=null && mFarmeFiles.length>0){
            for(int i=0;i<mFarmeFiles.length;i++){
                String[] framefiles = mFarmeFiles[i].split(",");
                String content = getAssetsFileContent(framefiles[0]);
                // A missing frameplace value gives place 0, and a missing iconpager value gives
                // -1, which getBasePaper turns into a null paper.
                ArtFrame artFrame = parseShapeJson(content,mFramePlace.getInt(i,0),getBasePaper(mIconPager.getInt(i,-1)));
                // An empty asset yields null and that frame is skipped, while title and icPart
                // still come from index i, so they stay matched to their file.
                if(artFrame!=null) {
                    artFrame.title = mFrameTitle[i];
                    artFrame.icPart = framefiles[1];
                    mArtFrames.add(artFrame);
                }
            }

        }
        // TypedArrays are pooled and must be recycled exactly once after the last read.
        mFramePlace.recycle();
        mIconPager.recycle();

    }

    /**
     * Reads the whole asset as UTF-8, using available() as the buffer size and a single read. An
     * IOException, such as a missing asset, is rethrown unchecked and so aborts onCreate.
     */
    private String getAssetsFileContent(String filename){
        try {
            InputStream is = getAssets().open(filename);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer,"UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Expects a JSON array of shapes, each with a "shape" type string and a "shapeObj" array. Each
     * item of that array holds a rect (left, top, right, bottom, cx, cy) and a "point" array of
     * x/y objects. Returns null for an empty string; a missing key or wrong JSON type throws from
     * Gson.
     */
    private ArtFrame parseShapeJson(String jsonstr,int place,BasePaper paper){
        ArtFrame artFrame = null;
        if(!TextUtils.isEmpty(jsonstr)){
            artFrame = new ArtFrame(place,paper);
            ShapeObj maxshape =null;
            JsonArray jsonArray = new JsonParser().parse(jsonstr).getAsJsonArray();
            for(int i=0;i<jsonArray.size();i++){
                Shape shape = new Shape();
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                shape.type = jsonObject.get("shape").getAsString();
                JsonArray jshapeobjarrays = jsonObject.getAsJsonArray("shapeObj");
                for(int j=0;j<jshapeobjarrays.size();j++){
                    ShapeObj shapeObj = new ShapeObj();
                    JsonObject jshapeObj = jshapeobjarrays.get(j).getAsJsonObject();
                    JsonObject jrectf = jshapeObj.getAsJsonObject("rect");
                    shapeObj.mBoundRect = new RectF();
                    shapeObj.mBoundRect.left = jrectf.get("left").getAsDouble();
                    shapeObj.mBoundRect.top = jrectf.get("top").getAsDouble();
                    shapeObj.mBoundRect.right = jrectf.get("right").getAsDouble();
                    shapeObj.mBoundRect.bottom = jrectf.get("bottom").getAsDouble();
                    shapeObj.mBoundRect.centerx = jrectf.get("cx").getAsDouble();
                    shapeObj.mBoundRect.centery = jrectf.get("cy").getAsDouble();
                    // The first shapeObj of each shape becomes the reference, and its left/top is
                    // the origin for the points of every shapeObj in that shape, including its
                    // own.
                    if(j==0)
                     maxshape = shapeObj;
                      JsonArray jpoints = jshapeObj.getAsJsonArray("point");
                    for(int k=0;k<jpoints.size();k++){
                        JsonObject jpoint = jpoints.get(k).getAsJsonObject();
                        Point point = new Point();
                        double jx = jpoint.get("x").getAsDouble();
                        double jy = jpoint.get("y").getAsDouble();
                        // Example: a reference rect with left 10 and top 20 and a point at (15,
                        // 30) gives a stored point of (5, 10). The rect values themselves stay
                        // absolute.
                        point.x =  jx - maxshape.mBoundRect.left;
                        point.y = jy - maxshape.mBoundRect.top;
                        shapeObj.mPoints.add(point);
                    }
                    shape.mShapeObjs.add(shapeObj);
                }
               artFrame.mShapes.add(shape);
           }
        }
        return artFrame;
    }

    public Shape getDefaultShape(){
        // Returns the first shape of the first frame, or null when no frame or shape was loaded.
        return (mArtFrames!=null && mArtFrames.size()>0 && mArtFrames.get(0).mShapes!=null && mArtFrames.get(0).mShapes.size()>0)?mArtFrames.get(0).mShapes.get(0):null;
    }

    /**
     * Returns false when the file cannot be opened for writing; nothing is written then.
     */
    public static boolean saveMyBitmap(String filepath, String fileExtension,Bitmap mBitmap) {
        File f = new File(filepath);
        try {
            // An existing file is reused and overwritten by the stream. A failure here is ignored,
            // since opening the stream below decides the result.
            f.createNewFile();
        } catch (IOException e) {

        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Only "png" gives PNG; "jpg" and every other extension give JPEG, all at quality 100. A
        // null fileExtension throws here.
        if(fileExtension.equals("png")){
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        }else if(fileExtension.equals("jpg")){
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        }else{
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        }

        // Flush and close errors are only printed and do not change the result, which is true once
        // the stream has opened.
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

}
