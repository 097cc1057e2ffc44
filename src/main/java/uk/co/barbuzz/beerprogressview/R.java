package uk.co.barbuzz.beerprogressview;

public final class R {
    public static final class attr {
        public static final int beerColor = 0x7f04004a;
        public static final int beerProgress = 0x7f04004b;
        public static final int bubbleColor = 0x7f040055;
        public static final int bubbleCount = 0x7f040056;
        public static final int waveAmplitude = 0x7f040205;
        public static final int waveBorderRadius = 0x7f040206;
        public static final int waveBorderWidth = 0x7f040207;
        public static final int waveMax = 0x7f040209;
        public static final int customFont = 0x7f0400a1;
    }

    public static final class styleable {
        public static final int[] BeerProgressView = { 0x7f04004a, 0x7f04004b, 0x7f040055, 0x7f040056, 0x7f040205, 0x7f040206, 0x7f040207, 0x7f040209 };
        public static final int BeerProgressView_beerColor = 0;
        public static final int BeerProgressView_beerProgress = 1;
        public static final int BeerProgressView_bubbleColor = 2;
        public static final int BeerProgressView_bubbleCount = 3;
        public static final int BeerProgressView_waveAmplitude = 4;
        public static final int BeerProgressView_waveBorderRadius = 5;
        public static final int BeerProgressView_waveBorderWidth = 6;
        public static final int BeerProgressView_waveMax = 7;

        public static final int[] TextViewPlus = { 0x7f0400a1 };
        public static final int TextViewPlus_customFont = 0;
    }
}
