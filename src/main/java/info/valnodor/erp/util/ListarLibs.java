/*
 * Prints a libs.add("...") line for each regular file found, recursively, under a fixed dependency
 * folder, using only the file name.
 */
package info.valnodor.erp.util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ListarLibs {
    public static void main(String[] args) throws Exception {
        listarLibs();
    }

    private static void listarLibs() throws Exception {
        // Files.walk throws if the folder is missing, and try-with-resources closes the stream to
        // release the directories it opened.
        try (Stream<Path> walk = Files.walk(Paths.get("D:\\Projects\\evoluti-erp\\target\\dependency"));) {

            List<Path> libs = walk.filter(Files::isRegularFile)
                    .map(Path::getFileName)
                    .collect(Collectors.toList());

            StringBuilder list = new StringBuilder();
            libs.forEach(lib -> list.append("libs.add(\"").append(lib).append("\");\n"));

            System.out.println(list.toString());
        }
    }
}
