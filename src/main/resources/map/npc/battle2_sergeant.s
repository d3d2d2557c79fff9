// The drill sergeant of the first map (object line in /map/start.map: column 10, row 25; battle
// helper). Touched, he offers a training battle that this script starts and waits for
// (main.enterBattleBy with a first value of 1, so a lost one runs /map/shinei/boshi/fuhuo.s):
// two scouts (easy), or the iron beast (enemy 3), too strong for a new team. It goes on when the
// battle is over and answers by main.isWin.
function main
  initKSpriteX("/map/npc/battle2_sergeant.png", "/map/npc/battle2_sergeant.sprite")
  setAction(0)
  addToMap()

function touch
  main.toSelect("训练战,强敌战,离开")
  sel = main.getSelect()
  if sel == 2
    main.return()
    return
  end
  if sel == 0
    map.say(0, -1, "两个侦察兵,打败它们!", 0)
    main.enterBattleBy(1, 0, 1, true, true, 2, 1, 1)
  else
    map.say(0, -1, "钢铁兽来了,小心!", 0)
    main.enterBattleBy(1, 0, 1, true, true, 1, 3)
  end
  won = main.isWin()
  if won
    map.say(0, -1, "打得好!赏金归你了。", 0)
  else
    map.say(0, -1, "输了也别灰心,队伍已经复活了。", 0)
  end
  main.return()
