/*
 * Runs the game as a MIDlet: it builds the shooter canvas once and switches the display between
 * that canvas and the menu, help and rating screens. commandAction decides what to do from which
 * screen sent the command. Leaving a menu sets the static ShooterCanvas.gameState, and for game
 * starts the canvas's nextState as well. Most paths drop references to forms that are no longer
 * shown. destroyApp writes the high-score arrays through the canvas before the MIDlet exits.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public class MFighter extends MIDlet implements CommandListener {
    Display display;
    private Form aboutForm;
    private Form ratingForm;
    private Command selectCommand;
    private Form instructionsForm;
    private Command backCommand;
    private Form rulesForm;
    private Form authorForm;
    private List helpList;
    private ShooterCanvas gameCanvas;
    private boolean started = false;
    private List menuList;
    TextBox nameBox;
    Command okCommand;


    /**
     * The started flag keeps a repeated startApp call, such as after a pause, from building a
     * second canvas; every call shows the canvas full screen.
     */
    public void startApp() {
        if (!started) {
            display = Display.getDisplay(this);
            gameCanvas = new ShooterCanvas(display, this);
            okCommand = new Command("Представленый.", Command.OK, 1);
            backCommand = new Command("Назад", Command.BACK, 1);
            selectCommand = new Command("Ок", Command.OK, 1);
            started = true;
        }
        gameCanvas.setFullScreenMode(true);
        display.setCurrent(gameCanvas);

    }

    public final void showMenu() {
        // When the canvas is waiting for a name, an extra continue item sits at index 0 and moves
        // every other item down by one, so commandAction must use the matching index table. The
        // sound item's label names the state that selecting it switches to.
        if (gameCanvas.waitingForName) {
            if (SoundState.soundOn) {
                menuList = new List("Меню", Choice.IMPLICIT, new String[]{"Продолжить", "Новая игра", "Помощь", "Звук: Выкл.", "Рейтинг", "Выйти из игры"}, null);
            } else {
                menuList = new List("Меню", Choice.IMPLICIT, new String[]{"Продолжить", "Новая игра", "Помощь", "Звук: Вкл.", "Рейтинг", "Выйти из игры"}, null);
            }
        } else {
            if (SoundState.soundOn) {
                menuList = new List("Меню", Choice.IMPLICIT, new String[]{"Новая игра", "Помощь", "Звук: Выкл.", "Рейтинг", "Выйти из игры"}, null);
            } else {
                menuList = new List("Меню", Choice.IMPLICIT, new String[]{"Новая игра", "Помощь", "Звук: Вкл.", "Рейтинг", "Выйти из игры"}, null);
            }

        }

        menuList.setSelectCommand(selectCommand);
        menuList.setCommandListener(this);


        display.setCurrent(menuList);

    }

    private void showRating() {
        ratingForm = new Form("Рейтинг");
        // Exactly five entries are listed, so both high-score arrays must hold at least five
        // elements.
        for (int k = 0; k < 5; k++) {
            ratingForm.append("No " + (k + 1) + ": " + ShooterCanvas.highScoreNames[k]);
            ratingForm.append("\n");
            ratingForm.append("Всего: " + ShooterCanvas.highScoreValues[k] + "\n");
            ratingForm.append("----------------------\n");

        }

        ratingForm.addCommand(backCommand);
        ratingForm.setCommandListener(this);
        display.setCurrent(ratingForm);
    }

    private void showHelp() {
        helpList = new List("Помощь", Choice.IMPLICIT, new String[]{"Об игре", "Правила игры", "Инструкции", "Разработчик"}, null);
        helpList.setSelectCommand(selectCommand);
        helpList.addCommand(backCommand);
        helpList.setCommandListener(this);
        display.setCurrent(helpList);
    }

    /**
     * Screens are told apart by reference. Branches that end in return keep the form fields as
     * they are, while branches that fall through to the end clear helpList and all form fields.
     */
    public void commandAction(Command cmd, Displayable s) {
        if (s == helpList) {
            if (cmd == selectCommand) {
                switch (helpList.getSelectedIndex()) {

                    case 0:
                        aboutForm = new Form("Об игре");
                        aboutForm.append("Вы управляете мощным истребителем, орлом войнов, ваша задача защитить планету. Люди ждут вашей помощи! Вперёд!");

                        aboutForm.addCommand(backCommand);
                        aboutForm.setCommandListener(this);
                        display.setCurrent(aboutForm);
                        break;
                    case 1:
                        rulesForm = new Form("Правила игры");
                        rulesForm.append("Ваша задача уничтожить врага.");

                        rulesForm.addCommand(backCommand);
                        rulesForm.setCommandListener(this);
                        display.setCurrent(rulesForm);
                        break;
                    case 2:
                        instructionsForm = new Form("Инструкции");

                        instructionsForm.append("Управление, 2-вверх и 8-вниз, Стрелять пулями - 5. Увеличив энергию, вы сможете запустить ракету.");

                        instructionsForm.addCommand(backCommand);
                        instructionsForm.setCommandListener(this);
                        display.setCurrent(instructionsForm);
                        break;
                    case 3:
                        authorForm = new Form("Разработчик");
                        getAppProperty("MIDlet-Version");
                        authorForm.append("Название игры: Red Eagle M\n" +
                                "Разработчик: midlet\n" +
                                "Версия: 1.0.0\n" +
                                "Авторские права: Защищены, 2006 год.\n" +
                                "Перевёл на русский: Kestrel");
                        authorForm.addCommand(backCommand);
                        authorForm.setCommandListener(this);
                        display.setCurrent(authorForm);
                        break;
                }
                return;
            } else if (cmd == backCommand) {
                // Back from the help list returns to the canvas with gameState 0, then falls
                // through so that helpList is dropped.
                ShooterCanvas.gameState = 0;
                display.setCurrent(gameCanvas);
                helpList.removeCommand(backCommand);
                helpList.removeCommand(selectCommand);
            } else {
                return;
            }
        } else if (s == instructionsForm || s == aboutForm || s == rulesForm || s == authorForm) {
            // Back from any help text form builds a fresh help list and drops the forms.
            showHelp();

            ratingForm = null;
            instructionsForm = null;
            aboutForm = null;
            rulesForm = null;
            authorForm = null;
            return;
        } else if (s == menuList) {
            if (cmd == selectCommand) {
                if (gameCanvas.waitingForName) {
                    // Indices here are one higher than in the branch below: for example, help is 2
                    // here and 1 there.
                    switch (menuList.getSelectedIndex()) {
                        case 0:
                            // Continue resets the canvas's current state without starting a new
                            // game; clearing menuList makes a later Back from the rating form go
                            // to the canvas.
                            gameCanvas.resetState();
                            ShooterCanvas.gameState = 1;
                            gameCanvas.nextState = 0;
                            display.setCurrent(gameCanvas);
                            menuList = null;
                            break;
                        case 1:
                            gameCanvas.resetGame();

                            gameCanvas.startGame();
                            ShooterCanvas.gameState = 1;
                            gameCanvas.nextState = 0;
                            display.setCurrent(gameCanvas);
                            menuList = null;
                            break;
                        case 2:
                            showHelp();
                            break;

                        case 3:
                            // The menu is rebuilt so that the sound label matches the new setting.
                            SoundState.soundOn = !SoundState.soundOn;
                            showMenu();
                            break;
                        case 4:
                            showRating();
                            break;
                        case 5:
                            destroyApp(true);
                            break;
                    }

                } else {
                    switch (menuList.getSelectedIndex()) {
                        case 0:
                            gameCanvas.resetGame();
                            gameCanvas.startGame();
                            ShooterCanvas.gameState = 1;
                            gameCanvas.nextState = 0;
                            display.setCurrent(gameCanvas);
                            menuList = null;
                            break;

                        case 1:
                            showHelp();
                            break;

                        case 2:
                            SoundState.soundOn = !SoundState.soundOn;
                            showMenu();
                            break;
                        case 3:
                            showRating();
                            break;
                        case 4:
                            destroyApp(true);
                            break;
                    }

                }
            }
            return;
        } else if (cmd == okCommand) {
            // Stores the text typed into nameBox as a high score, then shows the updated rating.
            gameCanvas.addHighScore(nameBox.getString());
            showRating();
            return;
        } else if (cmd == backCommand) {
            // Only Back from the rating form resets gameState; any Back returns to the menu while
            // one is held, otherwise to the canvas.
            if (s == ratingForm) {
                ShooterCanvas.gameState = 0;
            }

            if (menuList == null) {
                display.setCurrent(gameCanvas);
            } else {
                display.setCurrent(menuList);
            }
        } else {
            return;
        }
        helpList = null;
        ratingForm = null;
        instructionsForm = null;
        aboutForm = null;
        rulesForm = null;
        authorForm = null;
    }

    protected void destroyApp(boolean unconditional) {
        // An exception in any step is printed and skips the steps after it, including
        // notifyDestroyed.
        try {
            gameCanvas.highScores.saveRecords(ShooterCanvas.highScoreValues, ShooterCanvas.highScoreNames);
            gameCanvas.highScores.closeStores();

            System.out.println("!2222222222");
            display.setCurrent(null);
            notifyDestroyed();
        } catch (Exception ex) {
            System.out.println("destroyApp error!" + ex);
        }
    }

    /**
     * Nothing is released on pause, so on resume startApp only shows the existing canvas again.
     */
    protected void pauseApp() {

    }

}
