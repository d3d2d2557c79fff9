// /smsmenu.s: the SMS purchase screen (NoteMenu; it calls back NoteMenu, "main" is BeginMidlet).
// getSelect gives a menu button's id (1-4) or the page BeginMidlet opened: 10 revive after a lost
// battle, 8 the battle menu's ultimate function, 6 money from the shop, 5 a tank (toNoteBuyTK).
// An offer needs getNoteAllNum() paid messages; sendSMS answers 2 when paid. Only then is it
// counted, and the offer granted once enough are paid.

function init
  initButton(4)
  addNoteButton("购买金钱", 1)
  addNoteButton("双倍金钱", 2)
  addNoteButton("购买护盾", 3)
  addNoteButton("商店八折", 4)
  toNoteDraw()

function main
  sel = getSelect()
  if sel == 1
    setNoteAString(1, 2, 2, "五万金钱", "发送两条短信获得50000金钱。/n还需发送@条,已发送$条。", 1, "两万金钱", "发送一条短信获得20000金钱。/n还需发送@条,已发送$条。", "选择金钱数额:")
  end
  if sel == 2
    setNoteString(1, 2, "双倍金钱:/n此后战斗获得的金钱加倍。/n还需发送@条短信,已发送$条。/n按确认键购买,返回键取消。")
  end
  if sel == 3
    setNoteString(1, 3, "护盾:/n在地图上行走不再遇敌。/n还需发送@条短信,已发送$条。/n按确认键购买,返回键取消。")
  end
  if sel == 4
    setNoteString(1, 4, "商店八折:/n商店物品价格打八折。/n还需发送@条短信,已发送$条。/n按确认键购买,返回键取消。")
  end
  if sel == 6
    setNoteString(1, 6, "金钱不够?/n发送短信获得20000金钱。/n还需发送@条短信,已发送$条。/n按确认键购买,返回键取消。")
  end
  if sel == 8
    setNoteString(1, 8, "究级功能:/n炸弹攻击全部敌人。/n还需发送@条短信,已发送$条。/n按确认键购买,返回键取消。")
  end
  if sel == 10
    setNoteString(1, 10, "战斗失败!/n发送短信复活全体队员,继续战斗。/n还需发送@条短信,已发送$条。/n按确认键购买,返回键放弃。")
  end

function sms
  sel = getSelect()
  total = getNoteAllNum()
  if sel == 1
    full = isOutMoneyMax()
    if full
      toNoteCue(30, "金钱已达上限")
      loadDesc()
      return
    end
  end
  if sel == 6
    full = isOutMoneyMax()
    if full
      toNoteCue(30, "金钱已达上限")
      loadDesc()
      return
    end
  end
  if sel == 2
    have = getMoneyMultiple()
    if have > 1
      toNoteCue(30, "已购买双倍金钱")
      loadMain()
      return
    end
  end
  if sel == 3
    have = getShield()
    if have == 1
      toNoteCue(30, "已购买护盾")
      loadMain()
      return
    end
  end
  if sel == 4
    have = getDiscount()
    if have < 100
      toNoteCue(30, "已购买商店八折")
      loadMain()
      return
    end
  end
  toSendCue("正在发送短信...")
  msg = "BUY" + sel
  paid = sendSMS(msg, "10000000000")
  if paid != 2
    toNoteCue(40, "短信未能付费,购买失败")
    loadDesc()
    return
  end
  sent = getNoteNum()
  sent = sent + 1
  setNoteNum(sent)
  if sent < total
    toNoteCue(30, "发送成功,请继续发送")
    loadDesc()
    return
  end
  setNoteNum(0)
  if sel == 1
    if total == 2
      main.addMoney(50000)
    else
      main.addMoney(20000)
    end
  end
  if sel == 2
    setMoneyMultiple(2)
  end
  if sel == 3
    setShield()
  end
  if sel == 4
    setDiscount(80)
  end
  if sel == 6
    main.addMoney(20000)
  end
  if sel == 5
    setBuyTKResult()
  end
  toNoteCue(30, "购买成功")
  if sel == 10
    reliveAll()
    return
  end
  if sel < 5
    loadMain()
    return
  end
  toReturn()
