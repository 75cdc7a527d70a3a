/*
 * Builds a slide show of three fixed announcement panels that advances by itself, with a row of
 * toggle buttons beneath the slides. The constructor creates the slides, initializeUI lays out the
 * slider and one button per slide, and startCarousel attaches the tick handler and starts a Swing
 * timer. Button clicks and timer ticks both hand a slide to the slider and write the shared
 * currentIndex, so each continues from where the other left off. Hovering over the panel pauses
 * the timer, and leaving the panel resumes it.
 */
package info.valnodor.erp.components.carousel;

import com.formdev.flatlaf.FlatClientProperties;

import info.valnodor.erp.components.label.ELabel;
import info.valnodor.erp.components.togglebutton.ToggleButtonCarousel;
import info.valnodor.erp.util.FontUtil;
import info.valnodor.erp.util.ResourceUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

public class Carousel extends JPanel {
    private CarouselPanelSlider panelSlider;
    private List<Component> slides;
    private List<ToggleButtonCarousel> buttons;
    /**
     * Index of the slide on screen. Button clicks and timer ticks write it, and the next tick
     * reads it to pick the following slide.
     */
    private int currentIndex = 0;
    /**
     * Fires every 6000 ms. It is created with no listener, and startCarousel adds the one that
     * advances the slides.
     */
    private final Timer timer = new Timer(6000, null);

    public Carousel(){
        super.setOpaque(false);

        // Pausing on hover stops a slide from changing while the user reads it. Leaving starts the
        // timer again, so a full delay passes before the next change.
        super.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                timer.stop();
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                timer.start();
            }
        });

        // This is a fixed-size list from Arrays.asList. The order here is the index order used by
        // the buttons, the button names and currentIndex.
        slides = Arrays.asList(
                createSlidePanel(CarouselItem.builder()
                        .image(ResourceUtil.getImages("payments.png"))
                        .title("Pagamentos")
                        .message("Adicionado integração com SmartPos para pagamentos com NFC-e, agora você pode aproveitar a facilidade tanto do TEF quanto da POS")
                        .build()
                ),
                createSlidePanel(CarouselItem.builder()
                        .image(ResourceUtil.getImages("calendar-time.png"))
                        .title("Novos Componentes")
                        .message("Estamos adicionando novos componentes para melhorar a experiência de uso do sistema e facilitar a navegação")
                        .build()
                ),
                createSlidePanel(CarouselItem.builder()
                        .image(ResourceUtil.getImages("tasks-checked.png"))
                        .title("Buscas Aprimoradas")
                        .message("Foi aprimorado o funcionamento de buscas do sistema para um melhor desempenho e resultados mais precisos")
                        .build()
                )
        );

        // initializeUI needs the slides already built, and the timer handler added by
        // startCarousel needs the buttons that initializeUI creates.
        initializeUI();
        startCarousel();
    }

    private void initializeUI() {
        setLayout(new BorderLayout());

        panelSlider = new CarouselPanelSlider();
        add(panelSlider, BorderLayout.CENTER);

        JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
        panelButtons.setPreferredSize(new Dimension(0, 50));
        panelButtons.setOpaque(false);

        // The group keeps at most one toggle selected, so selecting a button clears the others.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttons = new ArrayList<>();

        for (int i = 0; i < slides.size(); i++) {
            ToggleButtonCarousel button = new ToggleButtonCarousel();

            // The loop variable cannot be captured by the lambda, so each button keeps its own
            // copy.
            final int index = i;
            button.addActionListener(e -> {
                panelSlider.addSlide(slides.get(index), CarouselSimpleTransition.get(CarouselSimpleTransition.SliderType.FORWARD));
                currentIndex = index;
                // restart makes the next automatic advance wait a full 6000 ms after a manual
                // choice.
                timer.restart();
            });

            button.setSelected(i == 0);
            // The name "buttonN" is how the timer handler finds the button for slide N, so
            // renaming it breaks that lookup.
            button.setName("button" + i);
            button.setPreferredSize(new Dimension(35, 30));

            panelButtons.add(button);
            buttonGroup.add(button);
            buttons.add(button);
        }

        add(panelButtons, BorderLayout.SOUTH);
        // Shows slide 0 at start, because currentIndex is still 0 here.
        if (!slides.isEmpty()) {
            panelSlider.addSlide(slides.get(currentIndex), CarouselSimpleTransition.get(CarouselSimpleTransition.SliderType.FORWARD));
        }
    }

    private JPanel createSlidePanel(CarouselItem slide) {
        // One growing column and three rows, with 12 px between the image row and the title row;
        // the last row grows.
        JPanel panel = new JPanel(new MigLayout("insets 0", "[grow]", "[]12[][grow]"));
        panel.setOpaque(true);
        panel.setBackground(new Color(23, 25, 34));

        JLabel image = new JLabel(slide.getImage());
        ELabel title = new ELabel(slide.getTitle());
        title.setFont(FontUtil.getFontLabel(24, "Roboto Medium"));
        title.putClientProperty(FlatClientProperties.STYLE_CLASS, "white");

        ELabel message = new ELabel();
        // The "<html>" prefix makes the label render HTML, so the long message wraps to the label
        // width instead of staying on one line.
        message.setText("<html>" + slide.getMessage());
        message.setVerticalAlignment(JLabel.TOP);
        message.setFont(FontUtil.getFontLabel(16, "Roboto Thin"));
        message.putClientProperty(FlatClientProperties.STYLE_CLASS, "white");

        // "height 315!" fixes the image row at 315 px. The title takes its natural height and the
        // message row takes the remaining space.
        panel.add(image, "grow, height 315!, wrap");
        panel.add(title, "growx, wrap");
        panel.add(message, "grow");

        return panel;
    }

    private void startCarousel() {
        timer.addActionListener(e -> {
            // Wraps to the first slide after the last one: with three slides, index 2 gives (2 +
            // 1) % 3 = 0.
            int nextIndex = (currentIndex + 1) % slides.size();
            panelSlider.addSlide(slides.get(nextIndex), CarouselSimpleTransition.get(CarouselSimpleTransition.SliderType.FORWARD));
            currentIndex = nextIndex;

            // setSelected does not fire the button's action listener, so this only moves the
            // highlight, and the ButtonGroup clears the previous one, without a second addSlide
            // call.
            buttons.stream()
                    .filter(b -> b.getName().equals("button" + currentIndex))
                    .findFirst()
                    .ifPresent(b -> b.setSelected(true));
        });

        // The first automatic advance comes 6000 ms after the timer starts.
        timer.setInitialDelay(6000);
        timer.start();
    }
}
