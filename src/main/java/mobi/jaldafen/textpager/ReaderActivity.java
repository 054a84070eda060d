package mobi.jaldafen.textpager;

import android.graphics.Color;
import android.view.Menu;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The app's start: page 0 of the pager is the table of contents, then one page per chapter in
 * depth-first order. Pages after the contents pass the activation gate first (ReaderPageChecker).
 */
public class ReaderActivity extends ActivationActivity {

    MyViewPager pager;

    /**
     * Parallel to the contents rows: the cover (null chapter, page 0), then each chapter with its
     * page.
     */
    List pageItems = new ArrayList();

    Book book;

    AssetBitmapCache assetLoader;

    /**
     * Set by onActivated; PendingPageUpdate clears it and flips to the page that was refused.
     */
    boolean autoFlip = false;

    /**
     * The style of every paragraph of the book.
     */
    ParagraphStyle bodyStyle;

    @Override
    protected void onBeforeInit() {
        ReaderService.start(this);
    }

    @Override
    protected Class getServiceClass() {
        return ReaderService.class;
    }

    @Override
    protected int[] getClickIds() {
        return new int[] {R.id.cmd_to_index};
    }

    @Override
    protected void initContent() {
        // Loaded first because the contents adapter below uses them.
        ParamStore params = loadParams();
        assetLoader = new AssetBitmapCache(getAssets());
        bodyStyle = new ParagraphStyle();
        // Set up before any page asks a chapter for blocks, since each paragraph reads
        // reader.bodyStyle.
        bodyStyle.textSize = dpToPx(18);
        bodyStyle.color = Color.BLACK;
        bodyStyle.paddingBottom = dpToPx(8);
        // book.json is plain, so it is not read through loadJsonAsset (that decrypts).
        try {
            byte[] bytes = FileUtils.readAssetBytes(getAssets(), "book.json");
            book = new Book(this, new JSONObject(new String(bytes, "UTF-8")));
        } catch (Throwable e) {
            // A missing or broken book.json gives an empty book: the contents page and no
            // chapters.
            book = new Book(this, new JSONObject());
        }

        pager = (MyViewPager) findViewById(R.id.myPager);
        ListView contents = new ListView(this);
        // The contents list has to be child 0, to match the cover row's page 0.
        pager.addView(contents);
        // The cover row goes first, so the rows and the pager pages line up.
        pageItems.add(new ContentsItem(null, 0));
        addChapterPages(book.chapters);
        // Set only now: the adapter counts pageItems.
        contents.setAdapter(new ContentsAdapter(this, dpToPx(48), params));
        contents.setOnItemClickListener(new TocItemClickListener(this));
        pager.setPageListener(new ReaderPageChecker(this));

        findViewById(R.id.btn_left).setOnClickListener(new SafePrevPageClickListener(this));
        findViewById(R.id.btn_right).setOnClickListener(new NextPageClickListener(this));
    }

    /**
     * Depth first: a chapter's page comes before its children's pages.
     */
    private void addChapterPages(List chapters) {
        for (int i = 0; i < chapters.size(); i++) {
            Chapter chapter = (Chapter) chapters.get(i);
            ZView page = (ZView) getLayoutInflater().inflate(R.layout.zview, null);
            page.setLayoutProvider(chapter);
            // getChildCount before addView is the index this page is about to get; e.g. the first
            // chapter gets 1.
            pageItems.add(new ContentsItem(chapter, pager.getChildCount()));
            pager.addView(page);
            // Recursing after the parent's page is added gives the depth-first order.
            addChapterPages(chapter.children);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options, menu);
        return true;
    }

    @Override
    protected boolean onMenuAction(int menuId) {
        if (menuId == R.id.cmd_to_index) {
            // Page 0 is the contents, which needs no gate check, so it is selected directly.
            pager.selectPage(0);
            return true;
        } else if (menuId == R.id.cmd_fullscreen) {
            toggleFullScreen();
            return true;
        } else if (menuId == R.id.cmd_about) {
            showAbout();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivated() {
        // Set before posting, so PendingPageUpdate sees it when it runs.
        autoFlip = true;
        // Runs after the current call returns, not inline.
        pager.post(new PendingPageUpdate(this));
    }

    /**
     * level is the free level the gate checks (a page's index minus one). With flip, a page that
     * was refused earlier is shown once the gate opens.
     */
    final boolean goToPage(int level, boolean flip) {
        // A refused level leaves the page as it is.
        if (!tryActivate(level, flip)) {
            return false;
        }
        // Only a valid pendingPage is selected; otherwise the gate opens without moving.
        if (flip && pager.isValidPage(pager.pendingPage)) {
            pager.selectPage(pager.pendingPage);
        }
        return true;
    }
}
