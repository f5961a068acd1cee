/*
 * A MIDlet that solves a·x²+b·x+c=0 from three decimal fields and shows the discriminant, the real
 * or complex roots and the vertex. The constructor builds the main and about forms and shows the
 * main one. startApp then creates an OtherCalc, which reuses this object's public commands and
 * listener. commandAction dispatches by command identity. The static toString formats every number
 * shown on screen, including OtherCalc's square root.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class x2main extends MIDlet implements CommandListener
{
    /**
     * The public commands are shared with OtherCalc's form, and commandAction compares them by
     * reference.
     */
    public Command cmdExit = new Command("Выход", Command.HELP, 4);
    public Command cmdAbout = new Command("О программе", Command.HELP, 3);
    private Command findCommand = new Command("Найти x", Command.SCREEN, 1);
    public Command cmdBack = new Command("Назад", Command.BACK, 1);
    private Command otherCommand = new Command("Другое...", Command.SCREEN, 2);

    private StringItem discriminantItem;
    private StringItem x1Item;
    private StringItem x2Item;
    private StringItem vertexItem;
    private StringItem resultItem;

    private TextField fieldA;
    private TextField fieldB;
    private TextField fieldC;

    private Form aboutForm;
    private Form mainForm;

    private OtherCalc otherCalc;

    public x2main()
    {
        discriminantItem = new StringItem("D=", "");
        resultItem = new StringItem("Результат: ", "");
        x1Item = new StringItem("x 1=", "");
        x2Item = new StringItem("x 2=", "");
        vertexItem = new StringItem("Вершина: ", "");

        fieldA = new TextField("a:", "", 8, TextField.DECIMAL);
        fieldB = new TextField("b:", "", 8, TextField.DECIMAL);
        fieldC = new TextField("c:", "", 8, TextField.DECIMAL);

        aboutForm = new Form("x2i Calc");
        aboutForm.append(
        "x2i Calc 3.2\n" +
        "©2011, Demo Author\n" +
        "Программа находит решения квадратных уравнений в множествах действительных и комплексных чисел\n" +
        "Кошелёк автора: R000000000000");
        aboutForm.addCommand(cmdBack);
        aboutForm.setCommandListener(this);

        mainForm = new Form("x2i Calc");
        mainForm.addCommand(findCommand);
        mainForm.addCommand(otherCommand);
        mainForm.addCommand(cmdAbout);
        mainForm.addCommand(cmdExit);
        mainForm.setCommandListener(this);

        mainForm.append("ax\u00B2+bx+c=0\n");
        mainForm.append(fieldA);
        mainForm.append(fieldB);
        mainForm.append(fieldC);
        mainForm.append(discriminantItem);
        mainForm.append("\n");
        mainForm.append(resultItem);
        mainForm.append(x1Item);
        mainForm.append(" ");
        mainForm.append(x2Item);
        mainForm.append("\n");
        mainForm.append(vertexItem);
        mainForm.append("\n");
        Display.getDisplay(this).setCurrent(mainForm);
    }

    /**
     * Each command field refers to a distinct object, so at most one of these independent checks
     * matches.
     */
    public void commandAction(Command command, Displayable displayable)
    {
        if (command == cmdExit) destroyApp(true);
        if (command == cmdAbout) Display.getDisplay(this).setCurrent(aboutForm);
        if (command == cmdBack) Display.getDisplay(this).setCurrent(mainForm);
        if (command == findCommand) calculate();
        // otherCalc is only assigned in startApp.
        if (command == otherCommand) otherCalc.show();
    }

    public void calculate()
    {
        try
        {
            double x1 = 0, x2 = 0; //Корни
            double vx1;
            // Earlier output is cleared first, so a failed parse or a=0 leaves no stale
            // discriminant, roots or vertex.
            discriminantItem.setText("");
            x1Item.setText("");
            x2Item.setText("");
            vertexItem.setText("");
            double a = Double.parseDouble(fieldA.getString());
            double b = Double.parseDouble(fieldB.getString());
            double c = Double.parseDouble(fieldC.getString());
            if (a == 0)
            {
                resultItem.setText("a=0!");
                return;
            }
            // Example: a=1, b=-3, c=2 gives D=9-8=1, roots (3±1)/2 = 2 and 1, and vertex x=1.5,
            // y=2.25-4.5+2=-0.25.
            double discriminant = b*b - 4*a*c;
            discriminantItem.setText(toString(discriminant));
            // When D is 0, both branches of the formula give the same root, so x1 and x2 show the
            // same value.
            if (discriminant >= 0)
            {
                x1 = (-b + Math.sqrt(discriminant))/(2*a);
                x1Item.setText(toString(x1));
                x2 = (-b - Math.sqrt(discriminant))/(2*a);
                x2Item.setText(toString(x2));
                vx1 = -b/(2*a);
                // The vertex y is found by evaluating the polynomial at vx1.
                vertexItem.setText("(" + toString(vx1) + ";" + toString(a*vx1*vx1+b*vx1+c) + ")");
                resultItem.setText("Действительное");
            }
            else
            {
                resultItem.setText("Комплексное");
                vertexItem.setText("-");
                // The real part is -b/(2a) and the imaginary magnitude is sqrt(-D)/|2a|. Taking
                // abs keeps it positive, so x1 always shows "+" and x2 shows "-". Example: a=1,
                // b=2, c=5 gives D=-16, real part -1, magnitude 2, so the roots show as "-1+2i"
                // and "-1-2i".
                x1 = -b/(2*a);
                x2 = Math.sqrt(-discriminant)/Math.abs(2*a);
                // A magnitude of exactly 1 is left out. Example: a=1, b=0, c=1 gives magnitude 1
                // and real part -0.0, which toString prints as "0", so the result is "0+i".
                x1Item.setText(toString(x1) + "+" + (x2!=1?toString(x2):"") + "i");
                x2Item.setText(toString(x1) + "-" + (x2!=1?toString(x2):"") + "i");
            }

        }
        catch (Exception e)
        {
            // Parse failures, including an empty field, leave the result as the error text; the
            // other items stay cleared.
            resultItem.setText("Ошибка");
        }
    }

    /**
     * Narrowing to float hides small double rounding noise. Values equal to their int cast print
     * as integers, for example 2.0 becomes "2", 0.1 becomes "0.1", and -0.0 becomes "0". Values
     * too large for int saturate on the cast, fail the comparison, and go through Float.toString.
     */
    public static String toString(double value)
    {
        float temp; //Избавляемся от считающихся погрешностей!
        if ((int)(temp = (float)value) == temp)
            return Integer.toString((int)temp);
        else
            /* Вернём результат float из double */
            return Float.toString(temp);
    }

    /**
     * Every call builds a fresh OtherCalc bound to this MIDlet.
     */
    public void startApp()
    {
        otherCalc = new OtherCalc();
        otherCalc.init(this);
    }

    public void pauseApp() {}

    /**
     * Reports the MIDlet as destroyed to the application manager without releasing anything else.
     */
    public void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }
}
