/*
 * Runs the x2main MIDlet on MicroEmulator's headless device and checks it through JUnit tests.
 * Setup launches the emulator and waits for the first screen. Helpers then find commands and items
 * by label on whatever form is current, fire commands through the display and poll until the
 * screen changes. Every helper reads the current form anew on each call, so it acts on the form
 * shown at that moment. The tests cover the quadratic solver, moving between the main, other and
 * about forms, the square root, factorial and power calculators, and exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts x2main on MicroEmulator's headless device and drives it as the soft keys do.
 */
public class X2mainTest
{
    /**
     * Kept so the exit test can check that a different MIDlet becomes current after exit.
     */
    private MIDlet midlet;
    /**
     * First screen shown; tests compare it by identity, so going back must show this same
     * instance, not a rebuilt one.
     */
    private Displayable mainForm;

    @Before
    public void start() throws Exception
    {
        // Set before the emulator starts, so AWT needs no real display.
        System.setProperty("java.awt.headless", "true");
        // Asks for an in-memory record store and the system class loader, then names the MIDlet
        // class to start.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "x2main"});
        midlet = MIDletBridge.getCurrentMIDlet();
        // Passing null waits until any displayable has been set.
        mainForm = shown(null);
    }

    private static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static Form form()
    {
        return (Form) display().getCurrent();
    }

    /** Waits a moment for the display to show another form than before, and gives it. */
    private static Displayable shown(Displayable before) throws InterruptedException
    {
        // Polls at most 100 times, 20 ms apart, about two seconds; if nothing changes it returns
        // the unchanged screen and the caller's assertion fails.
        for (int i = 0; i < 100 && display().getCurrent() == before; i++)
            Thread.sleep(20);
        return display().getCurrent();
    }

    /** Fires the current form's command with that label, as its soft key does. */
    private static void fire(String label)
    {
        // Only the current screen's commands are searched, and the first one with a matching label
        // is fired.
        for (Object ui : display().getCurrentUI().getCommandsUI())
        {
            Command command = ((CommandUI) ui).getCommand();
            if (label.equals(command.getLabel()))
            {
                // Goes through the display's command handling with the current screen as source,
                // as a soft key press does.
                display().commandAction(command, display().getCurrent());
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** Fires the command with that label and gives the form it shows. */
    private static Displayable show(String label) throws InterruptedException
    {
        // Captured before firing, because the listener may switch screens at once or later.
        Displayable before = display().getCurrent();
        fire(label);
        return shown(before);
    }

    private static int indexOf(String label)
    {
        // Labels must match exactly, including trailing colons and spaces.
        for (int i = 0; i < form().size(); i++)
            if (label.equals(form().get(i).getLabel()))
                return i;
        throw new AssertionError("no item " + label);
    }

    private static String text(String label)
    {
        return ((StringItem) form().get(indexOf(label))).getText();
    }

    private static void type(String label, String value)
    {
        ((TextField) form().get(indexOf(label))).setString(value);
    }

    /** Types the value, presses the Результат button after its field as Fire does, and reads it. */
    private static String press(String fieldLabel, String value) throws Exception
    {
        type(fieldLabel, value);
        // Each Результат button is taken to be the item right after its field.
        Item button = form().get(indexOf(fieldLabel) + 1);
        // Item.select is not public, so reflection with setAccessible calls it, as the Fire key
        // would.
        Method select = Item.class.getDeclaredMethod("select");
        select.setAccessible(true);
        select.invoke(button);
        // The answer is read back from the button's own text.
        return ((StringItem) button).getText();
    }

    private static String solve(String a, String b, String c)
    {
        type("a:", a);
        type("b:", b);
        type("c:", c);
        fire("Найти x");
        return text("Результат: ");
    }

    @Test
    public void solve() throws Exception
    {
        // For 1, -3, 2: D = 9 - 8 = 1, roots (3 ± 1) / 2 give 2 and 1, vertex x = 3/2 = 1.5 and y
        // = 2.25 - 4.5 + 2 = -0.25.
        assertEquals("Действительное", solve("1", "-3", "2"));
        assertEquals("1", text("D="));
        assertEquals("2", text("x 1="));
        assertEquals("1", text("x 2="));
        assertEquals("(1.5;-0.25)", text("Вершина: "));
        // D = 4 - 20 = -16, so the roots are -1 ± 4i/2 = -1 ± 2i.
        assertEquals("Комплексное", solve("1", "2", "5"));
        assertEquals("-16", text("D="));
        assertEquals("-1+2i", text("x 1="));
        assertEquals("-1-2i", text("x 2="));
        assertEquals("-", text("Вершина: "));
        // Fills D and the vertex again, so the next case shows that a = 0 clears them.
        solve("1", "-3", "2");
        assertEquals("a=0!", solve("0", "-3", "2"));
        assertEquals("", text("D="));
        assertEquals("", text("Вершина: "));
        assertEquals("Ошибка", solve("1", "", "2"));
    }

    @Test
    public void about() throws Exception
    {
        // Checked from both forms: the about form has one item, and Назад always goes back to the
        // main form.
        assertEquals(1, ((Form) show("О программе")).size());
        assertSame(mainForm, show("Назад"));
        show("Другое...");
        assertEquals(1, ((Form) show("О программе")).size());
        assertSame(mainForm, show("Назад"));
    }

    @Test
    public void otherForm() throws Exception
    {
        assertEquals("Другое", show("Другое...").getTitle());
        assertSame(mainForm, show("Назад"));
    }

    @Test
    public void squareRoot() throws Exception
    {
        show("Другое...");
        assertEquals("4", press("Корень квадратный:", "16"));
        assertEquals("1.4142135", press("Корень квадратный:", "2"));
        assertEquals("Ошибка", press("Корень квадратный:", ""));
    }

    @Test
    public void factorial() throws Exception
    {
        show("Другое...");
        assertEquals("120", press("Факториал:", "5"));
        // 20! is the largest factorial that fits in a long; 21! is larger than Long.MAX_VALUE,
        // which is about 9.22e18.
        assertEquals("2432902008176640000", press("Факториал:", "20"));
        assertEquals("Ошибка", press("Факториал:", "21"));
        assertEquals("Ошибка", press("Факториал:", "-3"));
        assertEquals("Ошибка", press("Факториал:", ""));
    }

    @Test
    public void power() throws Exception
    {
        show("Другое...");
        type("Возведение в степень, основание:", "2");
        // The trailing .0 shows the result is printed as a double.
        assertEquals("1024.0", press("Показатель степени:", "10"));
        type("Возведение в степень, основание:", "2.1");
        assertEquals("4.41", press("Показатель степени:", "2"));
        assertEquals("Показатель меньше 0!", press("Показатель степени:", "-1"));
        assertEquals("Ошибка", press("Показатель степени:", ""));
    }

    @Test
    public void exit() throws Exception
    {
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        fire("Выход");
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
