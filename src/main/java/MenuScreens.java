import javax.microedition.lcdui.Graphics;

public final class MenuScreens
{

    /** Builds or refreshes the three-part status bar at the bottom of the screen. */
    private static final void showStatus(final String header)
    {
        if (GameCanvas.statusItems == null)
        {
            GameCanvas.statusItems = new MenuItem[3];
            GameCanvas.statusItems[0] = new MenuItem((byte) 6, header, 0, 0, 52, 0, 0, 10, (byte) 20, "", "");
            GameCanvas.statusItems[1] = new MenuItem((byte) 6, GameStore.formatDate(System.currentTimeMillis()), 0, 0, 83, 0, 0, 10, (byte) 20, "", "");
            GameCanvas.statusItems[2] = new MenuItem((byte) 6, GameCanvas.playerName, 0, 0, 39, 0, 0, 10, (byte) 20, "", "");
            GameCanvas.statusItems[0].y = GameCanvas.statusItems[1].y = GameCanvas.statusItems[2].y = 196;
            GameCanvas.statusItems[0].x = 0;
            GameCanvas.statusItems[1].x = 52;
            GameCanvas.statusItems[2].x = 136;
            return;
        }
        GameCanvas.statusItems[0].setCaption(header != null ? header : "");
        GameCanvas.statusItems[1].setCaption(GameStore.formatDate(System.currentTimeMillis()));
        GameCanvas.statusItems[2].setCaption(GameCanvas.playerName);
    }

    private static final void layoutItems(final int top, final int spacing)
    {
        int y = top;
        for (int i = 0; i < GameCanvas.menuItems.length; i++)
        {
            final MenuItem item = GameCanvas.menuItems[i];
            item.y = y;
            y += item.height + spacing;
        }
        GameCanvas.contentHeight = y - spacing - top;
    }

    private static final void setScrollArea(final int x, final int y, final int width, final int height, final int background, final int scrollTrack)
    {
        GameCanvas.areaX = x;
        GameCanvas.areaY = y;
        GameCanvas.areaWidth = width;
        GameCanvas.areaHeight = height;
        GameCanvas.areaColor = background;
        GameCanvas.contentY = GameCanvas.areaY;
        GameCanvas.scrollbarColor = scrollTrack;
    }

    private static final void buildMainMenu()
    {
        GameCanvas.headerItems = null;
        GameCanvas.itemCount = 0;

        if (GameCanvas.gameOver)
        {
            GameCanvas.menuItems = new MenuItem[6];
            GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 1, GameCanvas.texts[15], 0, 0, 0, 15, 0, 10, (byte) 5, GameCanvas.texts[47], "");
            GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 1, GameCanvas.texts[16], 0, 0, 0, 15, 0, 10, (byte) 6, GameCanvas.texts[47], "");
            GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 1, GameCanvas.texts[17], 0, 0, 0, 15, 0, 10, (byte) 7, GameCanvas.texts[47], "");
            GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 1, GameCanvas.texts[18], 0, 0, 0, 15, 0, 10, (byte) 8, GameCanvas.texts[47], "");
        }
        else
        {
            GameCanvas.menuItems = new MenuItem[5];
            GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 1, GameCanvas.texts[64], 0, 0, 0, 15, 0, 10, (byte) 21, GameCanvas.texts[47], "");
            GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 1, GameCanvas.texts[65], 0, 0, 0, 15, 0, 10, (byte) 13, GameCanvas.texts[47], "");
            GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 1, GameCanvas.texts[66], 0, 0, 0, 15, 0, 10, (byte) 4, GameCanvas.texts[47], "");
        }

        GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 1, GameCanvas.texts[19], 0, 0, 0, 15, 0, 10, (byte) 9, GameCanvas.texts[47], "");
        GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 1, GameCanvas.texts[20], 0, 0, 0, 15, 0, 10, (byte) 10, GameCanvas.texts[47], "");

        setScrollArea(1, GameCanvas.gravity + 1, 175, 168, -1, 0);
        layoutItems(GameCanvas.gravity + 1, 2);
        GameCanvas.selectedItem = 0;
        GameCanvas.menuItems[GameCanvas.selectedItem].selected = true;

        GameCanvas.playerName = GameCanvas.texts[24];
        GameCanvas.backState = 3;
        showStatus(GameCanvas.texts[47]);
    }

    private static final void showDialog(final boolean showPayment, final String text, final byte select, final String title)
    {
        GameCanvas.playerName = GameCanvas.texts[25];
        GameCanvas.backState = GameCanvas.gameOver ? (byte) 4 : (byte) 19;
        showStatus(title);

        if (GameCanvas.headerItems != null)
        {
            setScrollArea(8, 15 + GameCanvas.gravity + 1, 158, 158, 0xFFFFFF, 0xFFFFFF);
        }
        else
        {
            setScrollArea(8, GameCanvas.gravity + 1, 158, 168, 0xFFFFFF, 0xFFFFFF);
        }
        GameCanvas.menuItems = new MenuItem[1];
        GameCanvas.itemCount = 0;
        if (showPayment)
        {
            GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 2, text, 8, 0, 148, 0, 0, 10, select, title, "");
        }
        else
        {
            GameCanvas.paintedFlag = false;
            GameCanvas.totalScore = 0;
            GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 4, "", 10, 0, 148, 0, 0, 10, (byte) 16, GameCanvas.texts[62], "");
        }

        layoutItems(GameCanvas.headerItems != null ? 15 + GameCanvas.gravity + 1 : GameCanvas.gravity + 1, 0);
        GameCanvas.selectedItem = 0;
        GameCanvas.menuItems[GameCanvas.selectedItem].selected = true;
    }

    private static final void showHeader(final String title, final boolean enableBack)
    {
        GameCanvas.headerItems = new MenuItem[2];

        GameCanvas.headerItems[0] = new MenuItem((byte) 2, "<<", 0, 0, 30, 0, 0, 10, (byte) 20, "", "");
        GameCanvas.headerItems[1] = new MenuItem((byte) 6, title, 0, 0, 176, 0, 0, 10, (byte) 20, "", "");

        GameCanvas.headerItems[0].y = GameCanvas.headerItems[1].y = (enableBack ? GameCanvas.gravity : 0);
        GameCanvas.headerItems[0].x = GameCanvas.headerItems[1].x = 0;
    }

    private static final void showPopup(final String text, final byte select, final String title, final String player)
    {
        GameCanvas.popup = new MenuItem((byte) 6, text, 5, 0, 148, 0, 0, 15, select, title, "");
        GameCanvas.popup.x = 13;
        GameCanvas.popup.y = 148;

        GameCanvas.lapCount = GameCanvas.popup.y - 10;
        GameCanvas.playerName = player;
        showStatus(title);
    }

    private static final void drawFilledBox(final int x, final int y, final int width, final int height, final int color)
    {
        final Graphics g = GameCanvas.graphics;
        g.setColor(color);
        g.fillRect(x, y, width, height);
        g.setStrokeStyle(Graphics.DOTTED);
        g.setColor(0xFFFFFF - color);
        g.drawRect(x, y, width - 1, height - 1);
    }

    /** Moves or scrolls the selection; returns true when it is already at the end of the list. */
    private static final boolean moveSelection(final int direction)
    {
        byte next = GameCanvas.selectedItem;
        byte nextB = GameCanvas.selectedItem;

        if (nextB + direction >= 0 && nextB + direction < GameCanvas.itemCount)
        {
            nextB += direction;
        }

        if (nextB != GameCanvas.selectedItem)
        {
            next = nextB;
        }

        if (((GameCanvas.menuItems[nextB].y + GameCanvas.menuItems[nextB].height > GameCanvas.areaY + GameCanvas.areaHeight && direction > 0) || (GameCanvas.menuItems[nextB].y < GameCanvas.areaY && direction < 0)) && GameCanvas.contentHeight > GameCanvas.areaHeight && GameCanvas.state != 12)
        {
            int scrollB = -50 * direction;
            boolean flag = true;

            if (GameCanvas.contentY + scrollB < -GameCanvas.contentHeight + GameCanvas.areaY + GameCanvas.areaHeight)
            {
                scrollB = -GameCanvas.contentHeight + GameCanvas.areaY + GameCanvas.areaHeight - GameCanvas.contentY;
                flag = false;
            }
            else if (GameCanvas.contentY + scrollB > GameCanvas.areaY)
            {
                scrollB = GameCanvas.areaY - GameCanvas.contentY;
                flag = false;
            }

            GameCanvas.contentY += scrollB;
            for (int i = GameCanvas.itemCount; --i >= 0;)
            {
                GameCanvas.menuItems[i].y += scrollB;
            }

            if (flag)
            {
                return false;
            }
        }

        if (GameCanvas.menuItems[next].kind == 5)
        {
            return false;
        }

        GameCanvas.menuItems[GameCanvas.selectedItem].selected = false;
        if (next != GameCanvas.selectedItem)
        {
            GameCanvas.menuItems[next].selected = true;
            GameCanvas.selectedItem = next;
            return false;
        }
        return true;
    }

    private static final void drawScrollbar(final int x, final int y, final int width, final int height, final int total, final int scroll)
    {
        final Graphics g = GameCanvas.graphics;

        g.setColor(GameCanvas.scrollbarColor);
        g.fillRect(x + width - 6, y + 1, 5, height - 1);

        g.setColor(0xFFFFFF - GameCanvas.scrollbarColor);
        g.setStrokeStyle(Graphics.SOLID);
        g.drawRect(x + width - 6, y, 5, height - 1);

        g.fillRect(x + width - 4, y + (y - scroll) * (height - 15) / (total - height), 2, 15);
    }

    public static final void paint()
    {
        final Graphics g = GameCanvas.graphics;

        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipW = g.getClipWidth();
        final int clipH = g.getClipHeight();

        if (GameCanvas.headerItems != null)
        {
            drawFilledBox(0, GameCanvas.headerItems[0].y - 2, 176, 15, 0xFFFFFF);
            GameCanvas.headerItems[0].paint();
            GameCanvas.headerItems[1].paint();
        }

        if (GameCanvas.areaColor != -1)
        {
            drawFilledBox(GameCanvas.areaX, GameCanvas.areaY, GameCanvas.areaWidth, GameCanvas.areaHeight, GameCanvas.areaColor);
        }

        if (GameCanvas.menuItems != null)
        {
            if (GameCanvas.contentHeight > GameCanvas.areaHeight && GameCanvas.state != 12)
            {
                drawScrollbar(GameCanvas.areaX, GameCanvas.areaY, GameCanvas.areaWidth, GameCanvas.areaHeight, GameCanvas.contentHeight, GameCanvas.contentY);
            }

            if (GameCanvas.areaColor != -1)
            {
                g.clipRect(GameCanvas.areaX, GameCanvas.areaY + 1, GameCanvas.areaWidth, GameCanvas.areaHeight - 2);
            }
            else
            {
                g.clipRect(GameCanvas.areaX, GameCanvas.areaY, GameCanvas.areaWidth, GameCanvas.areaHeight + 1);
            }
            for (int i = GameCanvas.itemCount; --i >= 0;)
            {
                GameCanvas.menuItems[i].paint();
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);

        if (GameCanvas.popup != null)
        {
            drawFilledBox(8, 138, 158, 50, 0xFFFFFF);

            if (GameCanvas.popup.height > 50)
            {
                final int bgc = GameCanvas.scrollbarColor;
                GameCanvas.scrollbarColor = 0xFFFFFF;
                drawScrollbar(8, 138, 158, 50, GameCanvas.popup.height + 10, GameCanvas.lapCount);
                GameCanvas.scrollbarColor = bgc;
            }

            g.clipRect(8, 139, 158, 48);
            GameCanvas.popup.paint();
        }
        g.setClip(clipX, clipY, clipW, clipH);

        if (GameCanvas.statusItems != null)
        {
            drawFilledBox(0, 193, 176, 15, 0x000000);
            g.drawLine(52, 193, 52, 208);
            g.drawLine(135, 193, 135, 208);

            GameCanvas.statusItems[0].paint();
            GameCanvas.statusItems[1].paint();
            GameCanvas.statusItems[2].paint();
        }
    }

    public static final void handleKey(int keyCode, final char key)
    {
        if (GameCanvas.state == 12)
        {
            GameCanvas.requestState(GameCanvas.gameOver ? 2 : 19);
            return;
        }
        if (key > 0)
        {
            if (GameCanvas.menuItems != null)
            {
                char subKey = 1;
                if (keyCode == 3 || keyCode == 1)
                {
                    subKey = 2;
                }

                if (GameCanvas.menuItems[GameCanvas.selectedItem].handleKey(subKey, key) || keyCode <= 1)
                {
                    return;
                }
            }

            if (keyCode > 1)
            {
                keyCode = 53;
            }
        }

        switch (keyCode)
        {
            case -7:
                if (GameCanvas.popup != null)
                {
                    GameCanvas.popup = null;
                    switch (GameCanvas.popupBackState)
                    {
                        case 4:
                            GameCanvas.playerName = GameCanvas.texts[24];
                            MusicPlayer.postRequest((byte) 14, (byte) 1);
                            break;
                        case 19:
                            GameCanvas.playerName = GameCanvas.texts[24];
                            GameCanvas.state = GameCanvas.popupBackState;
                            GameCanvas.nextState = GameCanvas.state;
                            showStatus(GameCanvas.menuItems[GameCanvas.selectedItem].label);
                            return;
                        case 25:
                            GameCanvas.playerName = GameCanvas.texts[24];
                            GameStore.setSoundEnabled(false);
                            break;
                        default:
                            GameCanvas.playerName = GameCanvas.texts[25];
                            break;
                    }
                    showStatus(GameCanvas.menuItems[GameCanvas.selectedItem].label);
                    GameCanvas.requestState(GameCanvas.popupBackState);
                    return;
                }
                else if (GameCanvas.menuItems != null)
                {
                    if (GameCanvas.backState == 19)
                    {
                        buildMainMenu();
                        GameCanvas.nextState = 19;
                        GameCanvas.state = GameCanvas.nextState;
                        return;
                    }
                    navigate(GameCanvas.backState);
                }
                break;
            case -6:
            case -5:
            case 53:
                if (GameCanvas.popup != null)
                {
                    MusicPlayer.postRequest((byte) 13, (byte) 0);
                    navigate(GameCanvas.popup.style);
                }
                else if (GameCanvas.menuItems != null)
                {
                    MusicPlayer.postRequest((byte) 13, (byte) 0);
                    navigate(GameCanvas.menuItems[GameCanvas.selectedItem].style);
                }
                break;
            case -2:
                if (GameCanvas.popup != null)
                {
                    if (GameCanvas.popup.height > 50)
                    {
                        if (GameCanvas.popup.y + GameCanvas.popup.height - 10 > 188)
                        {
                            GameCanvas.popup.y -= 10;
                            GameCanvas.lapCount -= 10;
                        }
                        else
                        {
                            GameCanvas.popup.y = 208 - GameCanvas.popup.height - 20;
                            GameCanvas.lapCount = GameCanvas.popup.y - 10;
                        }
                    }
                }
                else if (GameCanvas.menuItems != null)
                {
                    if (moveSelection(1))
                    {
                        GameCanvas.selectedItem = (byte) (GameCanvas.itemCount - 1);
                        GameCanvas.menuItems[GameCanvas.selectedItem].selected = true;
                    }
                    showStatus(GameCanvas.menuItems[GameCanvas.selectedItem].label);
                }
                break;
            case -1:
                if (GameCanvas.popup != null)
                {
                    if (GameCanvas.popup.height > 50)
                    {
                        if (GameCanvas.popup.y + 10 < 148)
                        {
                            GameCanvas.popup.y += 10;
                            GameCanvas.lapCount += 10;
                        }
                        else
                        {
                            GameCanvas.popup.y = 148;
                            GameCanvas.lapCount = GameCanvas.popup.y - 10;
                        }
                    }
                }
                else if (GameCanvas.menuItems != null)
                {
                    if (moveSelection(-1))
                    {
                        GameCanvas.selectedItem = 0;
                        GameCanvas.menuItems[GameCanvas.selectedItem].selected = true;
                    }
                    showStatus(GameCanvas.menuItems[GameCanvas.selectedItem].label);
                }
                break;
            case -3:
                if (GameCanvas.menuItems != null)
                {
                    GameCanvas.menuItems[GameCanvas.selectedItem].handleKey('\u0003', key);
                }
                break;
        }
    }

    public static void navigate(int style)
    {
        if (20 == style)
        {
            return;
        }

        GameCanvas.requestState(style);
        if (style != 4)
        {
            MusicPlayer.postRequest((byte) 14, (byte) 2);
        }

        switch (style)
        {
            case 3:
                GameCanvas.headerItems = null;
                GameCanvas.popupBackState = GameCanvas.gameOver ? (byte) 4 : (byte) 19;
                showPopup(GameCanvas.texts[0], (byte) 18, GameCanvas.texts[23], GameCanvas.texts[25]);
                return;

            case 4:
            case 19:
            case 23:
                GameCanvas.gameOver = style != 19;
                if (4 == style)
                {
                    MusicPlayer.postRequest((byte) 14, (byte) 1);
                }
                buildMainMenu();

                if (23 == style)
                {
                    GameCanvas.popupBackState = 25;
                    showPopup(GameCanvas.texts[67], (byte) 24, GameCanvas.texts[45], GameCanvas.texts[46]);
                }
                return;
            case 5:
                GameCanvas.headerItems = null;
                showDialog(true, GameCanvas.texts[1], (byte) 13, GameCanvas.texts[61]);
                return;
            case 6:
                showHeader(GameCanvas.texts[16], true);
                showDialog(true, GameCanvas.texts[2], (byte) 20, "");
                return;
            case 7:
                showHeader(GameCanvas.texts[17], true);
                showDialog(false, GameCanvas.texts[3], (byte) 20, GameCanvas.texts[62]);
                return;
            case 8:
                showHeader(GameCanvas.texts[18], true);
                showDialog(true, GameCanvas.texts[3], (byte) 20, "");
                return;
            case 9:
                showHeader(GameCanvas.texts[19], true);
                GameCanvas.menuItems = new MenuItem[3];
                GameCanvas.itemCount = 0;
                setScrollArea(1, 15 + GameCanvas.gravity + 1, 175, 158, -1, 0);

                GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 5, GameStore.nickname, 8, 0, 158, 40, 1, 10, (byte) 20, "", GameCanvas.texts[28]);
                GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 1, GameStore.soundOn ? GameCanvas.texts[30] : GameCanvas.texts[31], 0, 0, 0, 15, 0, 10, (byte) 15, GameCanvas.texts[47], "");
                GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 1, GameCanvas.texts[32], 0, 0, 0, 15, 0, 10, (byte) 22, GameCanvas.texts[47], "");
                layoutItems(15 + GameCanvas.gravity + 1, 5);

                GameCanvas.selectedItem = 1;
                GameCanvas.menuItems[GameCanvas.selectedItem].selected = true;
                GameCanvas.playerName = GameCanvas.texts[25];
                GameCanvas.backState = GameCanvas.gameOver ? (byte) 4 : (byte) 19;
                showStatus(GameCanvas.texts[47]);
                return;
            case 10:
                showHeader(GameCanvas.texts[20], true);
                showDialog(true, GameCanvas.texts[22], (byte) 20, "");
                return;
            case 11:
                showHeader(GameCanvas.texts[26], true);
                setScrollArea(8, 15 + GameCanvas.gravity + 1, 158, 158, 0xFFFFFF, 0xFFFFFF);
                GameCanvas.menuItems = new MenuItem[2];
                GameCanvas.itemCount = 0;
                GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 3, GameStore.nickname, 17, 0, 148, 20, -1, 10, (byte) 20, "", GameCanvas.texts[28]);
                GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 6, GameCanvas.texts[21], 17, 0, 148, 0, 0, 10, (byte) 14, GameCanvas.texts[26], "");
                layoutItems(15 + GameCanvas.gravity + 1, 10);
                GameCanvas.selectedItem = 0;
                GameCanvas.menuItems[GameCanvas.selectedItem].selected = true;

                GameCanvas.playerName = GameCanvas.texts[25];
                GameCanvas.backState = 4;
                showStatus("");
                return;
            case 14:
                if (!(GameCanvas.menuItems[0].editBuffer.toString().length() >= 1 && !GameCanvas.menuItems[0].placeholderShown))
                {
                    GameCanvas.headerItems = null;
                    GameCanvas.popupBackState = 11;
                    showPopup(GameCanvas.texts[56], (byte) 20, "", GameCanvas.texts[25]);
                    return;
                }
                if (!GameStore.nickname.equals(GameCanvas.menuItems[0].editBuffer.toString()))
                {
                    GameCanvas.paintedFlag = true;
                    GameCanvas.headerItems = null;

                    GameCanvas.popupBackState = 11;
                    showPopup(GameCanvas.texts[44], (byte) 16, GameCanvas.texts[45], GameCanvas.texts[46]);
                    return;
                }
                GameCanvas.state = 16;
                GameCanvas.nextState = GameCanvas.state;
                GameCanvas.paintedFlag = false;
/*                FALLTHROUGH*/
            case 16:
                String infoPost = "";
                String nickName = GameStore.nickname;

                if (GameCanvas.paintedFlag)
                {
                    GameStore.setNickname(GameCanvas.menuItems[0].editBuffer.toString());
                    GameCanvas.paintedFlag = false;
                }

                if (GameCanvas.totalScore > 0)
                {
                    infoPost = GameStore.uploadScore();
                }
                else
                {
                    infoPost = GameStore.fetchRanking();
                }

                if (infoPost.length() > 0)
                {
                    GameStore.setNickname(nickName);

                    if (GameCanvas.totalScore == 0)
                    {
                        navigate(7);
                        GameCanvas.popupBackState = 7;
                        showPopup(infoPost, (byte) 20, "", GameCanvas.texts[25]);
                        return;
                    }
                    showPopup(infoPost, (byte) 20, "", GameCanvas.texts[25]);
                    return;
                }

                GameCanvas.popupBackState = 7;
                navigate(7);
                GameCanvas.state = 7;
                GameCanvas.nextState = GameCanvas.state;
                GameCanvas.popup = null;
                return;
            case 17:
                GameCanvas.headerItems = null;
                GameCanvas.gameOver = true;
                GameCanvas.totalScore = GameCanvas.flights[0] + GameCanvas.flights[1] + GameCanvas.flights[2];

                final String title = GameCanvas.texts[23];
                GameCanvas.playerName = "";
                GameCanvas.backState = 20;

                final int cmd = GameStore.canSubmit(GameCanvas.totalScore) ? 11 : 4;
                GameCanvas.menuItems = new MenuItem[5];
                GameCanvas.itemCount = 0;
                setScrollArea(8, GameCanvas.gravity + 1, 158, 168, 0xFFFFFF, 0xFFFFFF);
                GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 6, GameCanvas.texts[57], 8, 0, 148, 0, 0, 10, (byte) cmd, title, "");
                GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 6, new StringBuffer(RankTable.formatPoints(GameCanvas.totalScore)).append(" ").append(GameCanvas.texts[14]).toString(), 8, 0, 148, 0, 0, 10, (byte) cmd, title, "");
                GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 2, new StringBuffer("1 ").append(RankTable.formatPoints(GameCanvas.flights[0])).append(" ").append(GameCanvas.texts[14]).toString(), 8, 0, 148, 0, 0, 10, (byte) cmd, title, "");
                GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 2, new StringBuffer("2 ").append(RankTable.formatPoints(GameCanvas.flights[1])).append(" ").append(GameCanvas.texts[14]).toString(), 8, 0, 148, 0, 0, 10, (byte) cmd, title, "");
                GameCanvas.menuItems[GameCanvas.itemCount++] = new MenuItem((byte) 2, new StringBuffer("3 ").append(RankTable.formatPoints(GameCanvas.flights[2])).append(" ").append(GameCanvas.texts[14]).toString(), 8, 0, 148, 0, 0, 10, (byte) cmd, title, "");
                layoutItems(GameCanvas.gravity + 1, 2);
                GameCanvas.selectedItem = 0;
                GameCanvas.menuItems[GameCanvas.selectedItem].selected = true;

                showStatus(title);
                return;
            case 21:
                GameCanvas.requestState(21);
                return;
            case 22:
                GameCanvas.menuItems = null;
                GameCanvas.headerItems = null;
                GameCanvas.statusItems = null;
                return;
            case 18:
                MusicPlayer.postRequest((byte) 14, (byte) 2);
                MusicPlayer.shutdown();
                GameStore.saveData();
                FlyMidlet.instance.notifyDestroyed();
                return;
            case 15:
                GameStore.setSoundEnabled(!GameStore.soundOn);

                GameCanvas.menuItems[GameCanvas.selectedItem].setCaption(GameStore.soundOn ? GameCanvas.texts[30] : GameCanvas.texts[31]);
                GameCanvas.state = 9;
                GameCanvas.nextState = GameCanvas.state;
                return;
            case 24:
                GameStore.setSoundEnabled(true);
                if (GameStore.soundOn)
                {
                    MusicPlayer.postRequest((byte) 14, (byte) 1);
                    GameCanvas.popup = null;
                }
                GameCanvas.playerName = GameCanvas.texts[24];
                GameCanvas.backState = 3;
                showStatus(GameCanvas.texts[47]);

                GameCanvas.requestState(4);
                return;
            default:
                return;
        }
    }
}
