package mobi.jaldafen.textpager;

public final class R {
}
