package com.MiviVan.CareulDeAsi;

final class Audioplayer_1579478418_b7d100aa70$18
implements Runnable {
        Audioplayer_1579478418_b7d100aa70$18(Audioplayer_1579478418_b7d100aa70 audioplayer, AudioItem aitem) {this.audioplayer = audioplayer; this.item = aitem;}

		final Audioplayer_1579478418_b7d100aa70 audioplayer;
		final AudioItem item;
        @Override
        public final void run(){
            audioplayer.removeDialog(3);
            Audioplayer_1579478418_b7d100aa70.access$5300(audioplayer);
            Audioplayer_1579478418_b7d100aa70.access$5500(audioplayer);
            audioplayer.trackTitle = item.title;
            audioplayer.trackRecording = "";
            audioplayer.trackArtist = "";
            audioplayer.trackNumber = "";
            audioplayer.trackComposer = "";
            audioplayer.trackLocation = item.location;
            Audioplayer_1579478418_b7d100aa70.access$5100(audioplayer);
            audioplayer.trackInfoShown = true;
            audioplayer.showDialog(2);
        }
}
