package standin.tv;

import java.io.File;

/**
 * Stand-in for the TV (a device; this is no product code), run as a program: for now its DLNA part,
 * DlnaTv, a renderer and a media server over the folder named by the first argument.
 */
public class TvStandIn {

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : ".");
        new DlnaTv(folder, "TV stand-in").start();
        System.out.println("TV stand-in: DLNA renderer and media server over " + folder.getAbsolutePath());
        Thread.currentThread().join();
    }
}
