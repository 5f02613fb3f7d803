package com.MiviVan.CareulDeAsi;

/**
 * Forwards resolver results to the owning activity for this item.
 */
final class Audioplayer_1579478416_433aae0817$16
        implements TrackResolver.LoadListener
{
    final Audioplayer_1579478416_433aae0817 owner;
    final AudioItem item;
    @Override
    public final void onLoaded(TrackInfo2 info)
    {
        owner.handleTrackInfo(item, info);
    }
    @Override
    public final void onError(String url, int code)
    {
        // Only codes -1 and -3 store the URL as errorMessage; any other code is ignored.
        if (code == -1) {
            owner.errorMessage = url;
        }
        if (code == -3) {
            owner.errorMessage = url;
        }
    }
    Audioplayer_1579478416_433aae0817$16(Audioplayer_1579478416_433aae0817 player, AudioItem i)
    {
        owner = player;
        item = i;
    }
}
