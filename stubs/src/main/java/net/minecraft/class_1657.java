// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): keeps the chat messages it is sent.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1657 extends class_1309 {
    public final List<String> chat = new ArrayList<>();

    public void method_7353(class_2561 message, boolean overlay) {
        // Overlay messages join chat, not action bar.
        chat.add(message.getString());
    }
}
