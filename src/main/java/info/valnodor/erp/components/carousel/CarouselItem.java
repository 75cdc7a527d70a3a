/*
 * Holds the image, title and message of one carousel slide; Lombok generates its builder, getters,
 * setters and all-arguments constructor.
 */
package info.valnodor.erp.components.carousel;

import javax.swing.Icon;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
@AllArgsConstructor
public class CarouselItem {
    private Icon image;
    private String title;
    private String message;
}
